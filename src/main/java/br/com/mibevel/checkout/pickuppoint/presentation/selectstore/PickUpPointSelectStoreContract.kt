/*
 * Declares the view and presenter sides of the store-selection screen. The presenter receives the
 * seller in init, answers each selectState and selectCity by pushing the next list to the view,
 * and reports a saved freight through selectFreightSuccess.
 */
package br.com.mibevel.checkout.pickuppoint.presentation.selectstore

import br.com.mibevel.provider.model.Freight
import br.com.mibevel.provider.model.FreightBySeller
import br.com.mibevel.provider.model.StoreLocation
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface
import br.com.mibevel.utils.ui.interfaces.MibevelToastInterface

interface PickUpPointSelectStoreContract {

    interface View : LoadingDialogInterface, ErrorHandlerInterface, MibevelToastInterface {

        fun setStateList(states: List<String>)
        fun setCityList(cities: List<String>)
        fun setStoreList(stores: List<StoreLocation>)

        fun selectFreightSuccess()

        fun finish()
    }

    interface Presenter {

        /**
         * The seller may be null when the screen was opened without one.
         */
        fun init(seller: FreightBySeller?)

        fun selectState(state: String)
        fun selectCity(city: String)

        /**
         * The freight is the one carried by the StoreLocation the user chose.
         */
        fun selectFreight(seller:  FreightBySeller, freight: Freight)

    }

}
