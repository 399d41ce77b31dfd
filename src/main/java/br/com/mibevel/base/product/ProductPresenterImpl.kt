/*
 * Turns intent extras into a product for the view and fetches the data around it. searchProduct
 * picks one source in a fixed order. Any success goes through show, which hands the product to the
 * view and starts the kit and SizeBay requests. Any failure goes through fail, which reports the
 * error and closes the screen. get and callback wrap the Service calls, prefixing the configured
 * base URL and parsing the JSON with the one Gson instance.
 */
package br.com.mibevel.base.product

import android.content.Intent
import br.com.mibevel.product.model.DTOGetGifts
import br.com.mibevel.product.model.ProductGift
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.ProductRatingResume
import br.com.mibevel.provider.model.SearchCriteria
import br.com.mibevel.provider.model.SearchResult
import br.com.mibevel.provider.model.SizeBayResult
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.searchpresenter.SearchService
import br.com.mibevel.service.MibevelApplication
import br.com.mibevel.service.Service
import br.com.mibevel.service.ServiceCallback
import br.com.mibevel.service.singleton.MibevelServiceConfig
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.base.DeviceUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Loads the product by what the intent carries: the product itself, its real id, its id, or the
 * search whose first product it is; then its kit, SizeBay links, gifts and rating.
 */
class ProductPresenterImpl(private val view: ProductContract.View) : ProductContract.Presenter {

    private val gson = Gson()

    override fun searchProduct(intent: Intent) {
        // Read up front because the when checks it only after the three extras; an intent carrying
        // both KEY_PRODUCT and a search opens the product without searching, and one with none of
        // them fails with error -1.
        val searchProduct = intent.getSerializableExtra(ProductActivity.SEARCH_PRODUCT) as SearchCriteria?
        when {
            // The order matters: a full product in the intent wins over the real id, which wins
            // over the old id, which wins over the search.
            intent.hasExtra(ProductActivity.KEY_PRODUCT) ->
                show(gson.fromJson(intent.getStringExtra(ProductActivity.KEY_PRODUCT), Product::class.java))
            intent.hasExtra(ProductActivity.OPEN_PRODUCT_BY_REAL_ID) ->
                get("/product/${intent.getStringExtra(ProductActivity.OPEN_PRODUCT_BY_REAL_ID)}", Product::class.java, ::fail, ::show)
            intent.hasExtra(ProductActivity.OPEN_PRODUCT_BY_OLD_ID) ->
                get("/product/id/${intent.getStringExtra(ProductActivity.OPEN_PRODUCT_BY_OLD_ID)}", Product::class.java, ::fail, ::show)
            searchProduct != null -> SearchService.getInstance().search(searchProduct, object : ServiceObserver<SearchResult>(SearchResult::class.java) {
                override fun onSuccess(result: SearchResult) {
                    // A null or empty product list fails with error -3 and closes the screen.
                    result.products?.firstOrNull()?.let { show(it) } ?: fail(MibevelError(-3))
                }

                override fun onError(error: MibevelError) = fail(error)
            })
            else -> fail(MibevelError(-1))
        }
    }

    override fun getGifts(gifts: DTOGetGifts) {
        // Gift errors are dropped, so the view gets no call when this request fails.
        Service.post("${MibevelServiceConfig.url}/product/gifts", gson.toJson(gifts), callback(object : TypeToken<MutableList<ProductGift>>() {}.type, { error -> }) { result: MutableList<ProductGift> ->
            view.addGiftList(result)
        })
    }

    /**
     * Both paths hide the rating progress; only success shows the rating bar.
     */
    override fun getRatingsOverall(product: Product) {
        get("/product/${product.realId}/rating", ProductRatingResume::class.java, { view.hideProgressBarRatingOverall() }) { result: ProductRatingResume ->
            view.hideProgressBarRatingOverall()
            view.showRatingBar(result)
        }
    }

    private fun show(product: Product) {
        view.setProduct(product)
        view.createScreen(product)
        // Only the first sku decides whether the product is a kit; first() throws on an empty sku
        // list, so a product needs at least one sku here.
        if (product.skus.first().isKit) {
            get("/product/${product.realId}/kit", object : TypeToken<List<Product>>() {}.type, { view.setKitProducts(null) }) { kit: List<Product> -> view.setKitProducts(kit) }
        }
        // SizeBay is queried only when the store configuration has a sizeBay JSON with a string
        // url, and its errors are ignored.
        StoreConfig.getJson(ConfigurationEnum.sizeBay)?.get("url")?.asString?.let { url ->
            val session = DeviceUtil.getDeviceInfo(MibevelApplication.getInstance(), DeviceUtil.InfoType.SizeBaySessionId)
            Service.get("$url/products/${product.realId}?sid=$session", callback(SizeBayResult::class.java, {}) { result: SizeBayResult ->
                view.showSizebayButtons(result)
            })
        }
    }

    /**
     * The error is shown before the activity finishes.
     */
    private fun fail(error: MibevelError) {
        view.showErrorReturn(error)
        view.activityFinish()
    }

    private fun <T> get(path: String, type: java.lang.reflect.Type, onError: (MibevelError) -> Unit, onSuccess: (T) -> Unit) {
        // The path is appended to the configured base URL, so "/product/42/rating" requests the
        // base URL followed by that path.
        Service.get("${MibevelServiceConfig.url}$path", callback(type, onError, onSuccess))
    }

    private fun <T> callback(type: java.lang.reflect.Type, onError: (MibevelError) -> Unit, onSuccess: (T) -> Unit) = object : ServiceCallback {
        // Gson parses into whatever type is given and the result is passed on as T without a
        // check, so the type must match what onSuccess expects, such as List<Product> for kits.
        override fun returnSuccess(result: String) = onSuccess(gson.fromJson(result, type))

        override fun returnError(error: MibevelError) = onError(error)
    }
}
