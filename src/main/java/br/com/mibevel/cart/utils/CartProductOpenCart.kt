package br.com.mibevel.cart.utils

import android.app.Activity
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.redirect.RedirectController

/**
 * Opens the cart once a product is in it (config openCartAfterAddProductToCart).
 */
open class CartProductOpenCart(activity: Activity) : CartProductNotification(activity) {
    override fun successAddProduct(cart: Cart) {
        RedirectController.redirect(activity, ModuleName.CART)
    }
}
