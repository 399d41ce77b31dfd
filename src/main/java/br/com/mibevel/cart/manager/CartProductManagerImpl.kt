/*
 * Turns products and skus into CartItem lines and sends them through CartService. Each cart the
 * backend answers is kept in CartManager before the caller is told. Attachment changes go through
 * CartManager instead, which keeps the answer itself, so they only forward results. Lists of
 * attachments are applied one request at a time, each started after the previous one succeeds.
 */
package br.com.mibevel.cart.manager

import br.com.mibevel.cartpresenter.CartCallback
import br.com.mibevel.cartpresenter.CartService
import br.com.mibevel.product.helper.ProductHelper
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.provider.model.DTOCartItemAttachment
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku
import br.com.mibevel.provider.utils.ServiceObserver
import io.reactivex.rxjava3.core.Observable

/**
 * Sends the cart lines to the backend's cart and keeps the cart it answers.
 */
class CartProductManagerImpl : CartProductManager {

    override fun addProduct(product: Product, sku: Sku, quantity: Int, callback: ServiceObserver<Cart>?, origin: String?) {
        CartService.getInstance().addProduct(listOf(toCartItem(product, sku, quantity)), keep(callback))
    }

    override fun addProducts(products: List<Triple<Product, Sku, Int>>, callback: ServiceObserver<Cart>?, origin: String?) {
        CartService.getInstance().addProduct(products.map { toCartItem(it.first, it.second, it.third) }, keep(callback))
    }

    override fun addProductKit(products: List<Product>, sku: List<Sku>, quantity: Int, callback: ServiceObserver<Cart>?, origin: String?) {
        // zip pairs products and skus by index and stops at the shorter list: three products with
        // two skus add two lines.
        CartService.getInstance().addProduct(products.zip(sku) { product, item -> toCartItem(product, item, quantity) }, keep(callback))
    }

    override fun removeProduct(product: Product, sku: Sku, callback: ServiceObserver<Cart>?) {
        removeProducts(listOf(Pair(product, sku)), callback)
    }

    override fun removeProducts(products: List<Pair<Product, Sku>>, callback: ServiceObserver<Cart>?) {
        // Removal lines are built with quantity zero.
        CartService.getInstance().deleteProducts(products.map { toCartItem(it.first, it.second, 0) }, keep(callback))
    }

    override fun updateProduct(product: Product, sku: Sku, quantity: Int, callback: ServiceObserver<Cart>?) {
        CartService.getInstance().updateProduct(listOf(toCartItem(product, sku, quantity)), keep(callback))
    }

    override fun addProductItems(products: List<CartItem>, callback: ServiceObserver<Cart>?) {
        CartService.getInstance().addProduct(products, keep(callback))
    }

    override fun removeProductItems(products: List<CartItem>, callback: ServiceObserver<Cart>?) {
        CartService.getInstance().deleteProducts(products, keep(callback))
    }

    override fun setProductAttachments(position: Int, attachments: List<DTOCartItemAttachment>, callback: ServiceObserver<Cart>?) {
        // Uses observer, not keep, because CartManager.setProductAttachments already saves the
        // answered cart.
        CartManager.setProductAttachments(position, attachments, observer(callback))
    }

    override fun setGiftAttachment(position: Int, attachments: List<DTOCartItemAttachment>, callback: ServiceObserver<Cart>?) {
        CartManager.setGiftAttachment(position, attachments, observer(callback))
    }

    /**
     * One line after the other; the callback hears of the last cart, or of the first error.
     */
    override fun setProductsAttachments(items: List<Pair<Int, List<DTOCartItemAttachment>>>, callback: ServiceObserver<Cart>?) {
        // An empty list returns at once, and the callback is never called.
        val first = items.firstOrNull() ?: return
        // For three items, the first request gets a chaining observer whose success recurses on
        // the last two, and so on. The single remaining item is sent with the caller's callback
        // itself, which therefore sees only the final cart. An error at any step stops the chain.
        setProductAttachments(first.first, first.second, if (items.size == 1) callback else object : ServiceObserver<Cart>(Cart::class.java) {
            override fun onSuccess(result: Cart) = setProductsAttachments(items.drop(1), callback)

            override fun onError(error: MibevelError) {
                callback?.onError(error)
            }
        })
    }

    override fun setProductItemAttachments(item: CartItem, attachments: List<DTOCartItemAttachment>, callback: ServiceObserver<Cart>?) {
        // Only the item's position is used; its other fields are ignored.
        setProductAttachments(item.position, attachments, callback)
    }

    override fun setProductItemsAttachments(items: List<Pair<CartItem, List<DTOCartItemAttachment>>>, callback: ServiceObserver<Cart>?) {
        setProductsAttachments(items.map { Pair(it.first.position, it.second) }, callback)
    }

    override fun getCartProductQuantityObservable(): Observable<Cart> = CartManager.getCartProductQuantityObservable()

    /**
     * A line of the kept cart (a new cart when there is none) with the sku from its first seller
     * with stock.
     */
    override fun toCartItem(product: Product, sku: Sku, quantity: Int) = CartItem().apply {
        // Null when no cart is kept yet.
        cartId = CartManager.getCartId()
        realId = product.realId
        id = product.id
        name = product.name
        skuId = sku.id
        sellerId = ProductHelper.getSellerAvailable(sku).Id
        this.quantity = quantity
    }

    /**
     * Wraps a nullable callback for CartManager, which calls its observer without a null check. It
     * only forwards, since the store has already saved the cart.
     */
    private fun observer(callback: ServiceObserver<Cart>?) = object : ServiceObserver<Cart>(Cart::class.java) {
        override fun onSuccess(result: Cart) {
            callback?.onSuccess(result)
        }

        override fun onError(error: MibevelError) {
            callback?.onError(error)
        }
    }

    /**
     * Saves the answered cart before notifying, which also emits it on the cart stream.
     * Subscribers therefore see the cart before the callback does.
     */
    private fun keep(callback: ServiceObserver<Cart>?) = object : CartCallback.CartReturn {
        override fun returnSuccess(result: Cart) {
            CartManager.saveCart(result)
            callback?.onSuccess(result)
        }

        override fun returnError(error: MibevelError) {
            callback?.onError(error)
        }
    }
}
