/*
 * Defines the cart operations that screens call and hands out one shared CartProductManagerImpl
 * through getInstance. Results come back as the updated Cart through the optional ServiceObserver.
 */
package br.com.mibevel.cart.manager

import android.app.Activity
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.provider.model.DTOCartItemAttachment
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku
import br.com.mibevel.provider.utils.ServiceObserver
import io.reactivex.rxjava3.core.Observable

/**
 * Adds, removes and changes the products of the app's cart, which it keeps in CartManager.
 */
interface CartProductManager {
    fun addProduct(product: Product, sku: Sku, quantity: Int, callback: ServiceObserver<Cart>?, origin: String?)

    /**
     * Each triple is product, sku and quantity; the implementation sends them all in one request.
     */
    fun addProducts(products: List<Triple<Product, Sku, Int>>, callback: ServiceObserver<Cart>?, origin: String?)

    /**
     * One line per product of the kit, each with its sku and the kit's quantity.
     */
    fun addProductKit(products: List<Product>, sku: List<Sku>, quantity: Int, callback: ServiceObserver<Cart>?, origin: String?)

    fun removeProduct(product: Product, sku: Sku, callback: ServiceObserver<Cart>?)

    fun removeProducts(products: List<Pair<Product, Sku>>, callback: ServiceObserver<Cart>?)

    fun updateProduct(product: Product, sku: Sku, quantity: Int, callback: ServiceObserver<Cart>?)

    fun addProductItems(products: List<CartItem>, callback: ServiceObserver<Cart>?)

    fun removeProductItems(products: List<CartItem>, callback: ServiceObserver<Cart>?)

    /**
     * The position is the line's position in the kept cart, as carried by CartItem.position.
     */
    fun setProductAttachments(position: Int, attachments: List<DTOCartItemAttachment>, callback: ServiceObserver<Cart>?)

    fun setGiftAttachment(position: Int, attachments: List<DTOCartItemAttachment>, callback: ServiceObserver<Cart>?)

    /**
     * Takes pairs of line position and attachments, applied one line at a time.
     */
    fun setProductsAttachments(items: List<Pair<Int, List<DTOCartItemAttachment>>>, callback: ServiceObserver<Cart>?)

    fun setProductItemAttachments(item: CartItem, attachments: List<DTOCartItemAttachment>, callback: ServiceObserver<Cart>?)

    fun setProductItemsAttachments(items: List<Pair<CartItem, List<DTOCartItemAttachment>>>, callback: ServiceObserver<Cart>?)

    /**
     * Emits each cart the store keeps, not just quantities; the latest one is replayed to new
     * subscribers.
     */
    fun getCartProductQuantityObservable(): Observable<Cart>

    /**
     * Builds the line sent to the backend; the quantity is what the request carries, and removals
     * use zero.
     */
    fun toCartItem(product: Product, sku: Sku, quantity: Int): CartItem

    companion object {
        /**
         * Created on first use and shared by every caller.
         */
        private val manager: CartProductManager by lazy { CartProductManagerImpl() }

        @JvmStatic
        fun getInstance(): CartProductManager = manager

        /**
         * The activity is ignored; this returns the same instance as the other overload.
         */
        @JvmStatic
        fun getInstance(activity: Activity): CartProductManager = manager
    }
}
