package br.com.mibevel.checkout.presentation.sellerWhiteLabel.manager

import android.net.Uri
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.model.RangePostalCodeSwlModel
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.model.ResponseMessageSwlModel
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.model.StoreSwlModel
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.service.Service
import br.com.mibevel.service.ServiceCallback
import br.com.mibevel.service.singleton.MibevelServiceConfig
import br.com.mibevel.service.singleton.StoreConfig
import com.google.gson.Gson

/**
 * The store's white-label sellers: whether the store works with them (store config item
 * "sellerWhiteLabel": {"Enabled", "ByPostalCode"}) and, from the backend, the stores and which of
 * them serve a postal code.
 */
object SellerWhiteLabelRepository {
    private const val CONFIG_KEY = "sellerWhiteLabel"

    @JvmStatic
    fun hasSellerWhiteLabel(): Boolean = config("Enabled")

    /** The client finds the store by the postal code of the address. */
    @JvmStatic
    fun hasSellerPostalCode(): Boolean = hasSellerWhiteLabel() && config("ByPostalCode")

    fun getStores(observer: ServiceObserver<Array<StoreSwlModel>>) {
        Service.get("${MibevelServiceConfig.url}/sellerwhitelabel/stores", callback(observer))
    }

    fun getRangePostalCode(postalCode: String, observer: ServiceObserver<RangePostalCodeSwlModel>) {
        Service.get("${MibevelServiceConfig.url}/sellerwhitelabel/postalcode?PostalCode=${Uri.encode(postalCode)}", callback(observer))
    }

    /** An empty postal code asks for the store with its own default one. */
    @JvmStatic
    fun selectStore(postalCode: String?, storeId: String?, observer: ServiceObserver<ResponseMessageSwlModel>) {
        val body = Gson().toJson(mapOf("PostalCode" to postalCode, "StoreId" to storeId))
        Service.post("${MibevelServiceConfig.url}/sellerwhitelabel/select", body, callback(observer))
    }

    private fun config(name: String): Boolean {
        val value = StoreConfig.getJson(CONFIG_KEY)?.get(name)
        return value != null && value.isJsonPrimitive && value.asBoolean
    }

    private fun <T> callback(observer: ServiceObserver<T>) = object : ServiceCallback {
        override fun returnSuccess(result: String) = observer.returnSuccess(result)

        override fun returnError(error: MibevelError) = observer.onError(error)
    }
}
