package br.com.mibevel.subscription.interfaces

import android.view.View
import android.view.ViewGroup
import br.com.mibevel.provider.model.Product

/**
 * The subscription section of the product screen, when the app has one.
 */
interface SubscriptionProductDetailView {
    fun getProductDetailView(parent: ViewGroup, product: Product, hideSeparator: Boolean): View?

    companion object {
        /**
         * No build of this app has the subscription section yet.
         */
        fun getInstance(): SubscriptionProductDetailView? = null
    }
}
