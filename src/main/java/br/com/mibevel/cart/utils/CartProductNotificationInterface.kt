package br.com.mibevel.cart.utils

import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.MibevelError

/**
 * What the customer is told while products are added to, removed from or changed in the cart.
 */
interface CartProductNotificationInterface {
    fun beginAddProduct()
    fun successAddProduct(cart: Cart)
    fun failAddProduct(error: MibevelError)

    /**
     * The add was given up before it reached the cart.
     */
    fun abortAddProduct()

    fun beginRemoveProduct()
    fun successRemoveProduct(cart: Cart)
    fun failRemoveProduct(error: MibevelError)

    fun beginUpdateProduct()
    fun successUpdateProduct(cart: Cart)
    fun failUpdateProduct(error: MibevelError)
}
