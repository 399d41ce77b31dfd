package br.com.mibevel.base.product

import android.content.Intent
import br.com.mibevel.product.model.DTOGetGifts
import br.com.mibevel.product.model.ProductGift
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.ProductRatingResume
import br.com.mibevel.provider.model.SizeBayResult

/**
 * The product screen and the presenter that loads what it shows.
 */
interface ProductContract {
    interface View {
        fun setProduct(product: Product)
        fun createScreen(produto: Product)
        fun addGiftList(listToReturn: MutableList<ProductGift>)
        fun showSizebayButtons(sizeBayResult: SizeBayResult)
        fun setKitProducts(products: List<Product>?)
        fun hideProgressBarRatingOverall()
        fun showRatingBar(result: ProductRatingResume)
        fun showErrorReturn(error: MibevelError)
        fun activityFinish()
    }

    interface Presenter {
        /**
         * Loads the product the intent names (see ProductActivity's extras) and shows it.
         */
        fun searchProduct(intent: Intent)
        fun getGifts(gifts: DTOGetGifts)
        fun getRatingsOverall(product: Product)
    }
}
