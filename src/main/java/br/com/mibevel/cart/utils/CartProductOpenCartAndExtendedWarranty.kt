package br.com.mibevel.cart.utils

import android.app.Activity

/**
 * Opens the cart, where the lines offer their extended warranty, once a product is in it
 * (config openCartAndWarrantyAfterAddProductToCart).
 */
class CartProductOpenCartAndExtendedWarranty(activity: Activity) : CartProductOpenCart(activity)
