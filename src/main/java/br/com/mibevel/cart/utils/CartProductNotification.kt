package br.com.mibevel.cart.utils

import android.app.Activity
import android.widget.Toast
import br.com.mibevel.cart.R
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.MibevelError

/**
 * The default notification: a short message once a product is in the cart. Failures are shown
 * by the screen itself.
 */
open class CartProductNotification(protected val activity: Activity) : CartProductNotificationInterface {
    override fun beginAddProduct() {}

    override fun successAddProduct(cart: Cart) {
        Toast.makeText(activity, R.string.label_product_added_to_cart, Toast.LENGTH_SHORT).show()
    }

    override fun failAddProduct(error: MibevelError) {}

    override fun abortAddProduct() {}

    override fun beginRemoveProduct() {}

    override fun successRemoveProduct(cart: Cart) {}

    override fun failRemoveProduct(error: MibevelError) {}

    override fun beginUpdateProduct() {}

    override fun successUpdateProduct(cart: Cart) {}

    override fun failUpdateProduct(error: MibevelError) {}
}
