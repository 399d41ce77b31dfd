package br.com.mibevel.client.presentation.address.utils

import br.com.mibevel.cart.manager.CartManager
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.provider.model.ClientAddress

/**
 * Tells the external APIs how the client's addresses changed: the old ones are those of the cart
 * when the screen opened, the new ones the last list the screen showed.
 */
class ClientInformeActionsExternalApis {
    private var oldAddresses: List<ClientAddress>? = null
    private var currentAddresses: List<ClientAddress>? = null

    fun recoverCurrentAddress() {
        oldAddresses = CartManager.getCart()?.shipping?.availableAddresses
    }

    fun setCurrentAvailableClientAddress(addresses: List<ClientAddress>?) {
        currentAddresses = addresses
    }

    fun sendInformeOldAddressAndNewAddress() {
        ExternalApis.sendInformerOldAddress(oldAddresses)
        ExternalApis.sendInformerNewAddress(currentAddresses)
    }
}
