package br.com.mibevel.cart.manager

import android.content.Context
import br.com.mibevel.cartpresenter.CartCallback
import br.com.mibevel.cartpresenter.CartService
import br.com.mibevel.provider.model.AddClient
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.utils.ServiceObserver

/**
 * Attaches the client to the kept cart and detaches it. While skipClientValidation is set, a
 * cart read from the backend is taken as it is, without attaching the logged client to it again.
 */
class CartClientManager private constructor() {
    var skipClientValidation = false

    fun addClient(addClient: AddClient, observer: ServiceObserver<Cart>) {
        addClient.setCartId(CartManager.getCartId())
        CartService.getInstance().addClient(addClient, keep(observer))
    }

    fun removeClient(observer: ServiceObserver<Cart>) {
        CartService.getInstance().removeClient(CartManager.cart, keep(observer))
    }

    private fun keep(observer: ServiceObserver<Cart>) = object : CartCallback.CartReturn {
        override fun returnSuccess(cart: Cart) {
            CartManager.saveCart(cart)
            observer.onSuccess(cart)
        }

        override fun returnError(error: MibevelError) = observer.onError(error)
    }

    companion object {
        private val instance = CartClientManager()

        fun getInstance(): CartClientManager = instance

        fun getInstance(context: Context): CartClientManager = instance
    }
}
