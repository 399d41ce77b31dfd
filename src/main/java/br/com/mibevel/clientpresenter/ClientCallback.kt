/*
 * Holds nested callback types, one per result shape, through which client-related service calls
 * report back. A caller implements returnError for a MibevelError and returnSuccess for the typed
 * result. Some types share a shape but stay distinct, so an implementation of one cannot be passed
 * where another is expected.
 */
package br.com.mibevel.clientpresenter

import br.com.mibevel.provider.model.AddressPredictions
import br.com.mibevel.provider.model.ClientAddress
import br.com.mibevel.provider.model.ClientData
import br.com.mibevel.provider.model.ClientToken
import br.com.mibevel.provider.model.ConsultEmail
import br.com.mibevel.provider.model.DataContainerForeignAddress
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Order
import br.com.mibevel.provider.model.PlaceDetails
import br.com.mibevel.provider.model.ProvincesAddress

/**
 * Groups the callback contracts of the ClientService calls; every call ends in either returnError
 * or returnSuccess.
 */
class ClientCallback {

    /**
     * EditClientPresenter passes this type to updateClientData and saves the ClientData it
     * receives on success.
     */
    interface ClientReturn {
        fun returnError(error: MibevelError)
        fun returnSuccess(result: ClientData)
    }

    /**
     * Same shape as RegisterClientSalesChannelReturn and EnvironmentCallback.StringReturn, but the
     * three types are not interchangeable.
     */
    interface StringReturn {
        fun returnError(error: MibevelError)
        fun returnSuccess(result: String)
    }

    /**
     * Unlike its siblings this is an abstract class, so callers write object : AddressesReturn()
     * and cannot combine it with another superclass.
     */
    abstract class AddressesReturn {
        abstract fun returnError(error: MibevelError)
        abstract fun returnSuccess(result: List<ClientAddress>)
    }

    interface ClientAddressReturn {
        fun returnError(error: MibevelError)
        fun returnSuccess(result: ClientAddress)
    }

    interface ClientAddressProvincesReturn {
        fun returnError(error: MibevelError)
        fun returnSuccess(result: ProvincesAddress)
    }

    /**
     * Predictions and their place details arrive through two separate callback types, each with
     * its own result model.
     */
    interface ClientAddressPredictions {
        fun returnError(error: MibevelError)
        fun returnSuccess(result: AddressPredictions)
    }

    interface ClientAddressPredictionsDetails {
        fun returnError(error: MibevelError)
        fun returnSuccess(result: PlaceDetails)
    }

    interface ClientForeignAddress {
        fun returnError(error: MibevelError)
        fun returnSuccess(result: DataContainerForeignAddress)
    }

    interface ClientTokenReturn {
        fun returnError(error: MibevelError)
        fun returnSuccess(result: ClientToken)
    }

    /**
     * OrdersReturn delivers a list of orders, while OrderReturn below delivers a single Order.
     */
    interface OrdersReturn {
        fun returnError(error: MibevelError)
        fun returnSuccess(result: List<Order>)
    }

    interface OrderReturn {
        fun returnError(error: MibevelError)
        fun returnSuccess(result: Order)
    }

    /**
     * The result is a plain String, the same as StringReturn.
     */
    interface RegisterClientSalesChannelReturn {
        fun returnError(error: MibevelError)
        fun returnSuccess(result: String)
    }

    interface ConsultEmailReturn {
        fun returnError(error: MibevelError)
        fun returnSuccess(result: ConsultEmail)
    }

}
