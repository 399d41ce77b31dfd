/*
 * Nested interfaces declare one result listener per kind of reply, each pairing a failure that
 * carries a MibevelError with a success that carries the decoded model or list. The outer class
 * holds no state. A caller implements the interface that matches its request, often as an
 * anonymous object passed straight into the service call.
 */
package br.com.mibevel.cartpresenter

import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.CouponsOrderList
import br.com.mibevel.provider.model.DigitalPaymentStatus
import br.com.mibevel.provider.model.Freight
import br.com.mibevel.provider.model.MessageCheckout
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Order
import br.com.mibevel.provider.model.StoreLocation
import br.com.mibevel.provider.model.Webview

/**
 * Groups the callback contracts of the CartService calls; every call ends in either returnError or
 * returnSuccess.
 */
class CartCallback {

    /**
     * Both the address step and the pick-up store presenter implement this, and each saves the
     * returned Cart in CartRepository before it refreshes its screen.
     */
    interface CartReturn {
        fun returnError(error: MibevelError)
        fun returnSuccess(result: Cart)
    }

    interface CheckoutTermsReturn {
        fun returnError(error: MibevelError)
        fun returnSuccess(result: MessageCheckout)
    }

    interface OrderReturn {
        fun returnError(error: MibevelError)
        fun returnSuccess(result: Order)
    }

    interface CartDigitalPaymentStatusReturn {
        fun returnError(error: MibevelError)
        fun returnSuccess(result: DigitalPaymentStatus)
    }

    interface FreightsReturn {
        fun returnError(error: MibevelError)
        fun returnSuccess(result: List<Freight>)
    }

    interface WebviewReturn {
        fun returnError(error: MibevelError)
        fun returnSuccess(result: Webview)
    }

    interface CouponsOrderListReturn {
        fun returnError(error: MibevelError)
        fun returnSuccess(result: CouponsOrderList)
    }

    /**
     * The list comes unfiltered; PickUpPointSelectStorePresenter keeps only the stores whose
     * freight id is among the seller's available freights.
     */
    interface StoreLocationsReturn {
        fun returnError(error: MibevelError)
        fun returnSuccess(result: List<StoreLocation>)
    }

    interface RemoveCreditCardReturn {
        fun returnError(error: MibevelError)
        /**
         * The removal was accepted; the reply carries nothing.
         */
        fun returnSuccess()
    }

}
