/*
 * Runs add, batch-add, remove, batch-remove and update cart calls for an activity, wrapping each
 * one in the same sequence: show loading, signal the notification's begin step, call the cart
 * product manager, then dismiss loading and report success or failure. Loading, error and toast
 * display go to the activity only if it implements the matching interface; otherwise a log line is
 * written and the call goes on without that display. The notification object is built lazily, once
 * per helper, from a custom module or from store configuration. Cart messages in a successful
 * result are shown, cleared and saved before the notification or caller sees the cart.
 */
package br.com.mibevel.cart.utils

import android.app.Activity
import android.util.Log
import android.view.MenuItem

import br.com.mibevel.cart.manager.CartManager
import br.com.mibevel.cart.manager.CartProductManager
import br.com.mibevel.controller.Controller
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface
import br.com.mibevel.utils.ui.interfaces.MibevelToastInterface

/**
 * Helper to add, remove and update cart products from an activity, forwarding every step
 * to a [CartProductNotificationInterface].
 *
 * @property activity activity that hosts the loading, error and toast interfaces
 */
open class CartProductActivityHelper(val activity: Activity) {

    /**
     * Stays null until the first getProductNotification call. It is protected, so a subclass can
     * set its own notification before that call.
     */
    protected var mProductNotification: CartProductNotificationInterface? = null

    /**
     * Get the notification, creating it on first use.
     *
     * @return [CartProductNotificationInterface]
     */
    fun getProductNotification(): CartProductNotificationInterface {
        // Only the first call runs the module and configuration lookup. Later calls reuse the same
        // object, so a configuration change made after that has no effect on this helper.
        if (mProductNotification == null) {
            mProductNotification = getNotification(activity)
        }

        return mProductNotification as CartProductNotificationInterface
    }

    /**
     * Add product
     */
    open fun addProduct(product: Product, sku: Sku, quantity: Int, callback: ServiceObserver<Cart>? = null) {
        // Every success and error path below dismisses this loading dialog before it notifies
        // anyone.
        showLoading()
        getProductNotification().beginAddProduct()

        // The success path handles messages first, then the notification, then the caller's
        // callback. The callback therefore runs after all of this helper's UI work.
        getCartProductManager().addProduct(product, sku, quantity, object : ServiceObserver<Cart>(Cart::class.java) {
            override fun onSuccess(result: Cart) {
                dismissLoading()
                // If the cart had messages, this sets them to null and saves the cart. The
                // notification and callback then receive the cart with messages already cleared.
                consumeCartMessages(result)
                getProductNotification().successAddProduct(result)

                callback?.onSuccess(result)
            }

            override fun onError(error: MibevelError) {
                dismissLoading()
                getProductNotification().failAddProduct(error)
                // The error dialog comes after the notification's fail step and before the
                // caller's onError.
                showError(error)

                callback?.onError(error)
            }
        }, "product_detail")
    }

    /**
     * Add products.
     *
     * @param products is a Triple of [Product] [Sku] and [Int].
     * @param callback for success or failure.
     */
    fun addProducts(products: List<Triple<Product, Sku, Int>>, callback: ServiceObserver<Cart>?) {
        showLoading()
        getProductNotification().beginAddProduct()

        // The whole list is sent in one manager call. One begin and one success or fail
        // notification cover all the triples, not one per product.
        getCartProductManager().addProducts(products, object : ServiceObserver<Cart>(Cart::class.java) {
            override fun onSuccess(result: Cart) {
                dismissLoading()
                consumeCartMessages(result)
                getProductNotification().successAddProduct(result)

                callback?.onSuccess(result)
            }

            override fun onError(error: MibevelError) {
                dismissLoading()
                getProductNotification().failAddProduct(error)
                showError(error)

                callback?.onError(error)
            }
        }, "product_detail")
    }

    /**
     * Remove product
     */
    fun removeProduct(product: Product, sku: Sku, callback: ServiceObserver<Cart>? = null) {
        showLoading()
        getProductNotification().beginRemoveProduct()

        // Removal uses the remove notification steps and, unlike the add methods, passes no extra
        // string argument to the manager.
        getCartProductManager().removeProduct(product, sku, object : ServiceObserver<Cart>(Cart::class.java) {
            override fun onSuccess(result: Cart) {
                dismissLoading()
                consumeCartMessages(result)
                getProductNotification().successRemoveProduct(result)

                callback?.onSuccess(result)
            }

            override fun onError(error: MibevelError) {
                dismissLoading()
                getProductNotification().failRemoveProduct(error)
                showError(error)

                callback?.onError(error)
            }
        })
    }

    /**
     * Remove list of products
     */
    fun removeProducts(products: List<Pair<Product, Sku>>, callback: ServiceObserver<Cart>? = null) {
        showLoading()
        getProductNotification().beginRemoveProduct()

        // Like addProducts, one begin and one success or fail notification cover every pair in the
        // list.
        getCartProductManager().removeProducts(products, object : ServiceObserver<Cart>(Cart::class.java) {
            override fun onSuccess(result: Cart) {
                dismissLoading()
                consumeCartMessages(result)
                getProductNotification().successRemoveProduct(result)

                callback?.onSuccess(result)
            }

            override fun onError(error: MibevelError) {
                dismissLoading()
                getProductNotification().failRemoveProduct(error)
                showError(error)

                callback?.onError(error)
            }
        })
    }

    /**
     * Update product
     */
    fun updateProduct(product: Product, sku: Sku, quantity: Int, callback: ServiceObserver<Cart>? = null) {
        showLoading()
        getProductNotification().beginUpdateProduct()

        // Updates use their own begin, success and fail notification steps, with the same loading,
        // message and error handling as add and remove.
        getCartProductManager().updateProduct(product, sku, quantity, object : ServiceObserver<Cart>(Cart::class.java) {
            override fun onSuccess(result: Cart) {
                dismissLoading()
                consumeCartMessages(result)
                getProductNotification().successUpdateProduct(result)

                callback?.onSuccess(result)
            }

            override fun onError(error: MibevelError) {
                dismissLoading()
                getProductNotification().failUpdateProduct(error)
                showError(error)

                callback?.onError(error)
            }
        })
    }

    //show badge in cart icon.
    /**
     * Configure navigation cart icon
     */
    fun configureNavigationCartIcon(item: MenuItem) {
        // The created instance is not stored, so this method relies only on what the constructor
        // does with the menu item. Note that it uses getInstance() without the activity, unlike
        // getCartProductManager.
        CartBadgeHelper(activity, item, CartManager, CartProductManager.getInstance())
    }

    //region Helper

    /**
     * Get cart product manager
     */
    protected open fun getCartProductManager(): CartProductManager {
        // Every cart operation in this class goes through this method, so a subclass that
        // overrides it changes the manager for all of them.
        return CartProductManager.getInstance(activity)
    }

    /**
     * Method consume messages received from cart service.
     */
    private fun consumeCartMessages(cart: Cart) {
        // A null or empty message list does nothing, and the cart is not saved. Only a non-empty
        // list is toasted, cleared and saved, so the stored cart holds no messages.
        cart.messages?.run {
            if (isNotEmpty()) {
                showToast(this)
                cart.messages = null
                CartManager.saveCart(cart)
            }
        }
    }

    //endregion

    //region Implements

    /**
     * Show loading
     */
    private fun showLoading() {
        // The finishing check applies only when showing the dialog. dismissLoading has no such
        // check.
        if (!activity.isFinishing) {
            if (activity is LoadingDialogInterface) {
                activity.showLoadingDialog()
            } else {
                // A missing interface only logs here. The cart call still runs, just without a
                // loading dialog.
                showRequireImplements(LoadingDialogInterface::class.java)
            }
        }
    }

    /**
     * Dismiss loading
     */
    private fun dismissLoading() {
        // Runs even if the activity is finishing by the time the response arrives.
        if (activity is LoadingDialogInterface) {
            activity.dismissLoadingDialog()
        } else {
            showRequireImplements(LoadingDialogInterface::class.java)
        }
    }

    /**
     * Show error
     */
    private fun showError(error: MibevelError) {
        // If the activity does not implement ErrorHandlerInterface, the failure is only logged.
        // The notification and the callback still get the error.
        if (activity is ErrorHandlerInterface) {
            activity.showError(error)
        } else {
            showRequireImplements(ErrorHandlerInterface::class.java)
        }
    }

    /**
     * Show toast
     */
    private fun showToast(errors: List<MibevelError>) {
        // The cart's messages arrive here as MibevelError objects and are passed to the activity's
        // toast as one list.
        if (activity is MibevelToastInterface) {
            activity.showToast(errors)
        } else {
            showRequireImplements(MibevelToastInterface::class.java)
        }
    }

    /**
     * Log that the activity lacks the required interface
     */
    private fun <T> showRequireImplements(clazz: Class<T>) {
        // The tag uses the runtime class name, so a subclass of this helper logs under its own
        // name.
        Log.e(this::class.java.simpleName, "${activity.javaClass.simpleName} does not implements ${clazz.simpleName}")
    }

    //endregion

    companion object {

        /**
         * Return the [CartProductNotificationInterface] that drives the component's behavior.
         *
         * @param activity
         * @return the custom notification if one exists, otherwise a default one chosen by configuration
         */
        fun getNotification(activity: Activity): CartProductNotificationInterface {
            // A custom module object is used first. If the module lookup or createObject gives
            // null, or the object does not implement CartProductNotificationInterface, the as?
            // cast yields null and the configuration checks below are used instead.
            return Controller.getModuleInterface(ModuleName.CUSTOM_CART_PRODUCT_NOTIFICATION)?.createObject("CREATE_CART_PRODUCT_MANAGER", activity) as? CartProductNotificationInterface
                    ?: when {
                        // The checks run in order, so when both flags are true this branch wins
                        // and CartProductOpenCartAndExtendedWarranty is used.
                        StoreConfig.getBoolean(ConfigurationEnum.openCartAndWarrantyAfterAddProductToCart) -> CartProductOpenCartAndExtendedWarranty(activity)
                        // This is reached only when the first flag is false. If this flag is also
                        // false, CartProductNotification is the fallback.
                        StoreConfig.getBoolean(ConfigurationEnum.openCartAfterAddProductToCart) -> CartProductOpenCart(activity)
                        else -> CartProductNotification(activity)
                    }
        }
    }
}
