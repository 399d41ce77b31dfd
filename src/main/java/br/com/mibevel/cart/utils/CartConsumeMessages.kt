/*
 * Shows a cart's messages as a toast on the screen when constructed; the fragment form uses the
 * fragment's activity.
 */
package br.com.mibevel.cart.utils

import android.app.Activity
import androidx.fragment.app.Fragment
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.utils.ui.interfaces.MibevelToastInterface

/**
 * Shows the cart's messages as the screen's toasts.
 */
class CartConsumeMessages(activity: Activity?, cart: Cart) {

    constructor(fragment: Fragment, cart: Cart) : this(fragment.activity, cart)

    init {
        val messages = cart.messages
        // Nothing is shown for a null activity, an activity without MibevelToastInterface, or a
        // cart with no messages.
        if (activity is MibevelToastInterface && !messages.isNullOrEmpty()) {
            activity.showToast(messages)
        }
    }
}
