package br.com.mibevel.subscription.interfaces

import android.view.View
import android.view.ViewGroup

/**
 * The subscription part of a cart line, when the app has one.
 */
interface SubscriptionCartItemView {
    fun getCartItemPreviewView(parent: ViewGroup): View?

    fun getCartItemView(parent: ViewGroup): View?

    companion object {
        /**
         * No build of this app has the subscription cart view yet.
         */
        fun getInstance(): SubscriptionCartItemView? = null
    }
}
