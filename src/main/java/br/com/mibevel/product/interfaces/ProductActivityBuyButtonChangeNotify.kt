package br.com.mibevel.product.interfaces

/**
 * A view of the product screen that follows whether the product can be bought.
 */
interface ProductActivityBuyButtonChangeNotify {
    fun changeBuyButton(isAvailable: Boolean)
}
