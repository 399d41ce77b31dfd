package br.com.mibevel.subscription.interfaces

import android.view.View
import android.view.ViewGroup

/**
 * The subscription part under the cart's lines, when the app has one.
 */
interface SubscriptionCartItemListFooterView {
    fun getCartItemListFooterView(parent: ViewGroup): View?

    companion object {
        /**
         * No build of this app has the subscription cart footer yet.
         */
        fun getInstance(): SubscriptionCartItemListFooterView? = null
    }
}
