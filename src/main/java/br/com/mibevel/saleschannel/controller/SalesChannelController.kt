/*
 * Channel presence and opening are passed to a single base-controller instance. The selected
 * channel is read from SalesChannelHelper and reduced to its name, address and icon.
 */
package br.com.mibevel.saleschannel.controller

import android.content.Context
import android.content.Intent
import br.com.mibevel.cart.manager.CartManager
import br.com.mibevel.saleschannel.model.SalesChannelSimple
import br.com.mibevel.saleschannel.utils.manager.SalesChannelHelper

/**
 * The app's sales channel manager (base.controller.SalesChannelController).
 */
object SalesChannelController {
    private val manager = br.com.mibevel.base.controller.SalesChannelController()

    fun hasSalesChannel(): Boolean = manager.hasSalesChannel()

    fun openSalesChannel(context: Context, intent: Intent) = manager.openSalesChannel(context, intent)

    /**
     * Null when no channel has been chosen.
     */
    fun getSelectedSalesChannel(): SalesChannelSimple? =
        SalesChannelHelper.getSalesChannel()?.let { SalesChannelSimple(it.name, it.address, it.icon) }

    /**
     * Forgets the chosen channel and its cart, then asks for a channel again.
     */
    fun logoffSalesChannel(context: Context) {
        // The channel and cart are cleared before the manager is reopened, so it runs with no
        // channel set. The empty Intent carries no extras.
        SalesChannelHelper.setSalesChannel(null)
        CartManager.clearCart()
        manager.openSalesChannel(context, Intent())
    }
}
