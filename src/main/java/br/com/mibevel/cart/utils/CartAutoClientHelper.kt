package br.com.mibevel.cart.utils

import br.com.mibevel.cart.manager.CartClientManager
import br.com.mibevel.provider.model.AddClient
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.utils.base.ClientUtils

/**
 * Hands on a cart read from the backend; a new cart without the logged client first gets it
 * (/cart/client/add), so the client stays in the next cart.
 */
class CartAutoClientHelper(private val observer: ServiceObserver<Cart>) : ServiceObserver<Cart>(Cart::class.java) {

    override fun onSuccess(result: Cart) {
        val client = ClientUtils.get()
        if (result.client != null || client?.token.isNullOrEmpty()) {
            observer.onSuccess(result)
            return
        }
        CartClientManager.getInstance().addClient(AddClient().apply { setToken(client?.token) }, observer)
    }

    override fun onError(error: MibevelError) = observer.onError(error)
}
