package br.com.mibevel.cart.manager

import android.app.Activity
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku
import br.com.mibevel.provider.utils.ServiceObserver

/**
 * Adds, removes and changes the products of the app's cart, which it keeps in CartManager.
 */
interface CartProductManager {
    fun addProduct(product: Product, sku: Sku, quantity: Int, callback: ServiceObserver<Cart>?, origin: String?)

    fun addProducts(products: List<Triple<Product, Sku, Int>>, callback: ServiceObserver<Cart>?, origin: String?)

    /**
     * One line per product of the kit, each with its sku and the kit's quantity.
     */
    fun addProductKit(products: List<Product>, sku: List<Sku>, quantity: Int, callback: ServiceObserver<Cart>?, origin: String?)

    fun removeProduct(product: Product, sku: Sku, callback: ServiceObserver<Cart>?)

    fun removeProducts(products: List<Pair<Product, Sku>>, callback: ServiceObserver<Cart>?)

    fun updateProduct(product: Product, sku: Sku, quantity: Int, callback: ServiceObserver<Cart>?)

    companion object {
        private val manager: CartProductManager by lazy { CartProductManagerImpl() }

        @JvmStatic
        fun getInstance(): CartProductManager = manager

        @JvmStatic
        fun getInstance(activity: Activity): CartProductManager = manager
    }
}
