package br.com.mibevel.base.utils

import android.app.Activity
import br.com.mibevel.cart.manager.CartManager
import br.com.mibevel.cart.utils.CartProductActivityHelper
import br.com.mibevel.cart.utils.OpenProductHelper
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.utils.ServiceObserver

/**
 * What a product of a product grid can do from a screen: open its own screen, and tell or change
 * how many of it the cart holds.
 */
class FastGridProductImplement(activity: Activity, private val helper: CartProductActivityHelper, private val openProductHelper: OpenProductHelper) {

    fun openProduct(product: Product) = openProductHelper.openProduct(product)

    fun getProductQuantityInCart(product: Product): Int =
            CartManager.cart?.items?.filter { !it.isGift && it.realId == product.realId }?.sumOf { it.quantity } ?: 0

    /**
     * Sets the cart's quantity of the product's first sku: zero removes it, a product not yet in
     * the cart is added.
     */
    fun changeCartQuantity(product: Product, quantity: Int, onSuccess: () -> Unit, onError: () -> Unit, origin: String) {
        val sku = product.skus.first()
        val callback = object : ServiceObserver<Cart>(Cart::class.java) {
            override fun onSuccess(result: Cart) = onSuccess()

            override fun onError(error: MibevelError) = onError()
        }
        when {
            quantity <= 0 -> helper.removeProduct(product, sku, callback)
            getProductQuantityInCart(product) == 0 -> helper.addProduct(product, sku, quantity, callback)
            else -> helper.updateProduct(product, sku, quantity, callback)
        }
    }
}
