/*
 * Wraps a CartProductManager so that each cart call made from a screen also drives the screen's
 * UI: a loading dialog, cart notifications, error display and toasts for messages that come back
 * with the cart. Each public request method shows the loading dialog and forwards its arguments to
 * the wrapped manager with its own ServiceObserver. That observer dismisses the dialog first,
 * whether the call succeeds or fails. Add, remove and update calls also fire begin, success and
 * fail notifications, and they pass the returned cart through consumeCartMessages, which shows the
 * messages, clears them and saves the cart through CartManager. Attachment calls handle only the
 * dialog and errors, and the caller's callback sees only successes.
 */
package br.com.mibevel.cart.utils

import br.com.mibevel.cart.manager.CartManager
import br.com.mibevel.cart.manager.CartProductManager
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.provider.model.DTOCartItemAttachment
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface
import br.com.mibevel.utils.ui.interfaces.MibevelToastInterface

import io.reactivex.rxjava3.core.Observable

/**
 * Implements CartProductManager itself, so a presenter can use it wherever a plain manager is
 * expected. The injected manager does the cart work, and this class adds only the UI side effects
 * around it.
 */
class CartProductPresenterHelper(
        private val loading: LoadingDialogInterface,
        private val errorHandler: ErrorHandlerInterface,
        private val toast: MibevelToastInterface,
        private val notification: CartProductNotificationInterface,
        private val manager: CartProductManager
) : CartProductManager {

    override fun addProduct(product: Product, sku: Sku, quantity: Int, callback: ServiceObserver<Cart>?, origin: String?) {
        // The dialog is shown before the begin notification and the request, and both observer
        // branches below dismiss it before doing anything else.
        loading.showLoadingDialog()
        notification.beginAddProduct()
        manager.addProduct(product, sku, quantity, object : ServiceObserver<Cart>(Cart::class.java) {
            override fun onSuccess(result: Cart) {
                loading.dismissLoadingDialog()
                // Messages are consumed before the success notification and the caller's callback
                // run, so both receive a cart whose messages are already null.
                consumeCartMessages(result)

                notification.successAddProduct(result)
                // The callback is optional and is called only here. onError does not call it; a
                // failure goes to the fail notification and the error handler instead.
                callback?.onSuccess(result)
            }

            // On failure the dialog is closed first, then listeners are told of the failure, and
            // only then is the error displayed.
            override fun onError(error: MibevelError) {
                loading.dismissLoadingDialog()
                notification.failAddProduct(error)
                errorHandler.showError(error)
            }
        }, "cart")
    }

    /**
     * Follows the same flow as addProduct for a batch, where each triple holds a product, its sku
     * and its quantity. Listeners get one begin and one success or fail for the whole batch.
     */
    override fun addProducts(products: List<Triple<Product, Sku, Int>>, callback: ServiceObserver<Cart>?, origin: String?) {
        loading.showLoadingDialog()
        notification.beginAddProduct()
        manager.addProducts(products, object : ServiceObserver<Cart>(Cart::class.java) {
            override fun onSuccess(result: Cart) {
                loading.dismissLoadingDialog()
                consumeCartMessages(result)

                notification.successAddProduct(result)
                callback?.onSuccess(result)
            }

            override fun onError(error: MibevelError) {
                loading.dismissLoadingDialog()
                notification.failAddProduct(error)
                errorHandler.showError(error)

            }
        }, "cart")

    }

    /**
     * Adds a kit from a list of products, a list of skus and one quantity, using the same add
     * notifications as a single product.
     */
    override fun addProductKit(products: List<Product>, sku: List<Sku>, quantity: Int, callback: ServiceObserver<Cart>?, origin: String?) {
        loading.showLoadingDialog()
        notification.beginAddProduct()
        manager.addProductKit(products, sku, quantity, object : ServiceObserver<Cart>(Cart::class.java) {
            override fun onSuccess(result: Cart) {
                loading.dismissLoadingDialog()
                consumeCartMessages(result)

                notification.successAddProduct(result)
                callback?.onSuccess(result)
            }

            override fun onError(error: MibevelError) {
                loading.dismissLoadingDialog()
                notification.failAddProduct(error)
                errorHandler.showError(error)
            }
        }, "cart")
    }

    /**
     * Adds items already in CartItem form, such as ones built with toCartItem. Unlike the other
     * add methods, it passes no origin to the manager.
     */
    override fun addProductItems(products: List<CartItem>, callback: ServiceObserver<Cart>?) {
        loading.showLoadingDialog()
        notification.beginAddProduct()
        manager.addProductItems(products, object : ServiceObserver<Cart>(Cart::class.java) {
            override fun onSuccess(result: Cart) {
                loading.dismissLoadingDialog()
                consumeCartMessages(result)

                notification.successAddProduct(result)
                callback?.onSuccess(result)
            }

            override fun onError(error: MibevelError) {
                loading.dismissLoadingDialog()
                notification.failAddProduct(error)
                errorHandler.showError(error)
            }
        })
    }

    /**
     * Mirrors the add flow but fires the remove notifications. The loading, message and error
     * handling is identical.
     */
    override fun removeProduct(product: Product, sku: Sku, callback: ServiceObserver<Cart>?) {
        loading.showLoadingDialog()
        notification.beginRemoveProduct()
        manager.removeProduct(product, sku, object : ServiceObserver<Cart>(Cart::class.java) {
            override fun onSuccess(result: Cart) {
                loading.dismissLoadingDialog()
                consumeCartMessages(result)

                notification.successRemoveProduct(result)
                callback?.onSuccess(result)
            }

            override fun onError(error: MibevelError) {
                loading.dismissLoadingDialog()
                notification.failRemoveProduct(error)
                errorHandler.showError(error)
            }
        })
    }

    /**
     * Removes a batch of product and sku pairs, notified once as a whole.
     */
    override fun removeProducts(products: List<Pair<Product, Sku>>, callback: ServiceObserver<Cart>?) {
        loading.showLoadingDialog()
        notification.beginRemoveProduct()
        manager.removeProducts(products, object : ServiceObserver<Cart>(Cart::class.java) {
            override fun onSuccess(result: Cart) {
                loading.dismissLoadingDialog()
                consumeCartMessages(result)

                notification.successRemoveProduct(result)
                callback?.onSuccess(result)
            }

            override fun onError(error: MibevelError) {
                loading.dismissLoadingDialog()
                notification.failRemoveProduct(error)
                errorHandler.showError(error)
            }
        })
    }

    /**
     * Removes by CartItem, using the same remove notifications as removeProduct.
     */
    override fun removeProductItems(products: List<CartItem>, callback: ServiceObserver<Cart>?) {
        loading.showLoadingDialog()
        notification.beginRemoveProduct()
        manager.removeProductItems(products, object : ServiceObserver<Cart>(Cart::class.java) {
            override fun onSuccess(result: Cart) {
                loading.dismissLoadingDialog()
                consumeCartMessages(result)

                notification.successRemoveProduct(result)
                callback?.onSuccess(result)
            }

            override fun onError(error: MibevelError) {
                loading.dismissLoadingDialog()
                notification.failRemoveProduct(error)
                errorHandler.showError(error)
            }
        })
    }

    /**
     * Changes the quantity for a product and sku, with its own begin, success and fail update
     * notifications.
     */
    override fun updateProduct(product: Product, sku: Sku, quantity: Int, callback: ServiceObserver<Cart>?) {
        loading.showLoadingDialog()
        notification.beginUpdateProduct()
        manager.updateProduct(product, sku, quantity, object : ServiceObserver<Cart>(Cart::class.java) {
            override fun onSuccess(result: Cart) {
                loading.dismissLoadingDialog()
                consumeCartMessages(result)

                notification.successUpdateProduct(result)
                callback?.onSuccess(result)
            }

            override fun onError(error: MibevelError) {
                loading.dismissLoadingDialog()
                notification.failUpdateProduct(error)
                errorHandler.showError(error)
            }
        })
    }

    /**
     * The attachment setters use neither the notification interface nor consumeCartMessages, so
     * any messages returned with the cart stay on it and are not toasted here. The position is
     * handed to the manager unchecked.
     */
    override fun setProductAttachments(position: Int, attachments: List<DTOCartItemAttachment>, callback: ServiceObserver<Cart>?) {
        loading.showLoadingDialog()
        manager.setProductAttachments(position, attachments, object : ServiceObserver<Cart>(Cart::class.java) {
            override fun onSuccess(result: Cart) {
                loading.dismissLoadingDialog()
                callback?.onSuccess(result)
            }

            override fun onError(error: MibevelError) {
                loading.dismissLoadingDialog()
                errorHandler.showError(error)
            }
        })
    }

    /**
     * Uses the same flow as setProductAttachments, delegating to the manager's gift attachment
     * call.
     */
    override fun setGiftAttachment(position: Int, attachments: List<DTOCartItemAttachment>, callback: ServiceObserver<Cart>?) {
        loading.showLoadingDialog()
        manager.setGiftAttachment(position, attachments, object : ServiceObserver<Cart>(Cart::class.java) {
            override fun onSuccess(result: Cart) {
                loading.dismissLoadingDialog()
                callback?.onSuccess(result)
            }

            override fun onError(error: MibevelError) {
                loading.dismissLoadingDialog()
                errorHandler.showError(error)
            }
        })
    }

    /**
     * This is the batch form keyed by position; each pair holds a position and the attachments to
     * set for it.
     */
    override fun setProductsAttachments(items: List<Pair<Int, List<DTOCartItemAttachment>>>, callback: ServiceObserver<Cart>?) {
        loading.showLoadingDialog()
        manager.setProductsAttachments(items, object : ServiceObserver<Cart>(Cart::class.java) {
            override fun onSuccess(result: Cart) {
                loading.dismissLoadingDialog()
                callback?.onSuccess(result)
            }

            override fun onError(error: MibevelError) {
                loading.dismissLoadingDialog()
                errorHandler.showError(error)
            }
        })
    }

    /**
     * Identifies the item by CartItem instead of by position.
     */
    override fun setProductItemAttachments(item: CartItem, attachments: List<DTOCartItemAttachment>, callback: ServiceObserver<Cart>?) {
        loading.showLoadingDialog()
        manager.setProductItemAttachments(item, attachments, object : ServiceObserver<Cart>(Cart::class.java) {
            override fun onSuccess(result: Cart) {
                loading.dismissLoadingDialog()
                callback?.onSuccess(result)
            }

            override fun onError(error: MibevelError) {
                loading.dismissLoadingDialog()
                errorHandler.showError(error)
            }
        })
    }

    /**
     * This is the batch form keyed by CartItem; each pair holds an item and its attachments.
     */
    override fun setProductItemsAttachments(items: List<Pair<CartItem, List<DTOCartItemAttachment>>>, callback: ServiceObserver<Cart>?) {
        loading.showLoadingDialog()
        manager.setProductItemsAttachments(items, object : ServiceObserver<Cart>(Cart::class.java) {
            override fun onSuccess(result: Cart) {
                loading.dismissLoadingDialog()
                callback?.onSuccess(result)
            }

            override fun onError(error: MibevelError) {
                loading.dismissLoadingDialog()
                errorHandler.showError(error)
            }
        })
    }

    /**
     * Comes from the CartManager object, not from the injected manager, so the stream does not
     * depend on which manager was passed in.
     */
    override fun getCartProductQuantityObservable(): Observable<Cart> {
        return CartManager.getCartProductQuantityObservable()
    }

    /**
     * Delegates directly, with no dialog, notifications or error handling around it.
     */
    override fun toCartItem(product: Product, sku: Sku, quantity: Int): CartItem {
        return manager.toCartItem(product, sku, quantity)
    }

    /**
     * Shows the messages that came back with the cart, then clears them and saves the cleared
     * cart, so the saved copy no longer carries them. For example, a cart with two messages gets
     * one toast call with both messages, then its messages are set to null and it is saved. An
     * empty list or null skips all three steps.
     */
    private fun consumeCartMessages(cart: Cart) {
        // Consumir Messages
        if (cart.messages != null && cart.messages!!.isNotEmpty()) {
            toast.showToast(cart.messages)
            // The cart is cleared in place, and the caller then passes this same object to the
            // success notification and the callback.
            cart.messages = null
            CartManager.saveCart(cart)
        }
    }
}
