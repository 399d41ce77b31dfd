/*
 * Defines how the freight selection for one freight group is split into three roles. The presenter
 * takes a group and the user's choices, drives the view only through show, hide and set-list
 * calls, and passes freight changes up through the listener instead of changing the group itself.
 */
package br.com.mibevel.checkout.presentation.address.freight

import br.com.mibevel.checkout.model.FreightOptionViewModel
import br.com.mibevel.provider.model.DeliveryWindow
import br.com.mibevel.provider.model.Freight
import br.com.mibevel.provider.model.FreightByGroup

interface CheckoutAddressSelectFreightContract {

    interface View {
        fun setFreightTitle(title: String?)
        fun setSubFreightGroup(group: FreightByGroup?)
        fun setFreightList(freights: List<FreightOptionViewModel>, position: Int)
        fun setSelectedFreight(position: Int)
        fun hideWithdrawOption()
        fun hideProducts()
        fun hideDeliveryWindow()
        fun showResponsibleForDelivery()
        fun hideResponsibleForDelivery()
        fun showProducts(freight: FreightByGroup)
        fun showDeliveryWindow(freight: Freight)
        fun showSelectedWithdraw(group: FreightByGroup, freight: Freight?)
    }

    interface Presenter {
        fun setFreightGroup(group: FreightByGroup)
        fun setListener(listener: Listener)
        fun selectFreight(freight: FreightOptionViewModel)
        fun selectDeliveryWindow(window: DeliveryWindow)
        fun hasSelectedFreight(): Boolean
        fun hasSelectedWithdraw(): Boolean
    }

    interface Listener {
        fun onClickSeeProducts(group: FreightByGroup)
        /**
         * The presenter calls this for an available freight that is not the current selection. It
         * also calls it with a copy of the selection that carries a newly chosen delivery window.
         */
        fun onSelectFreight(group: FreightByGroup, freight: Freight)
    }
}
