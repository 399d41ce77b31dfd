/*
 * Fetches a sku's quantity prices with a GET to the fixedprices endpoint and hands the parsed
 * PricesFixedReturn to the view.
 */
package br.com.mibevel.base.widget

import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.PricesFixedReturn
import br.com.mibevel.service.Service
import br.com.mibevel.service.ServiceCallback
import br.com.mibevel.service.singleton.MibevelServiceConfig
import com.google.gson.Gson

/**
 * Loads the quantity prices of a sku (take more, pay less).
 */
class TakeMorForLessImpl(private val view: TakeMoreForLessContract.View) : TakeMoreForLessContract.Presenter {

    override fun getPriceInfo(skuId: String) {
        Service.get("${MibevelServiceConfig.url}/product/fixedprices/$skuId", object : ServiceCallback {
            override fun returnSuccess(result: String) = view.showPriceInfo(Gson().fromJson(result, PricesFixedReturn::class.java))

            // On failure the view gets no call, so it keeps whatever it already showed.
            override fun returnError(error: MibevelError) {}
        })
    }
}
