/*
 * Sends subscription changes to the backend through Service, using one shared instance. Each
 * request adapts Service's callback to the caller's ServiceObserver.
 */
package br.com.mibevel.subscription.manager

import br.com.mibevel.provider.model.ClientAddress
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.service.Service
import br.com.mibevel.service.ServiceCallback
import br.com.mibevel.service.singleton.MibevelServiceConfig
import br.com.mibevel.subscription.models.dto.DTOSubscriptionGroup

import com.google.gson.Gson

/**
 * The subscriptions of the logged client (the backend knows it by the client token).
 */
class SubscriptionManager private constructor() {

    fun updateSubscriptionAddress(subscriptionId: String, address: ClientAddress, observer: ServiceObserver<DTOSubscriptionGroup>) {
        // Posts the address as Gson JSON to {url}/subscription/{id}/address. subscriptionId goes
        // into the path as given.
        Service.post("${MibevelServiceConfig.url}/subscription/$subscriptionId/address", Gson().toJson(address), callback(observer))
    }

    /**
     * Passes the raw response string and any MibevelError to the observer unchanged; no parsing
     * happens here.
     */
    private fun <T> callback(observer: ServiceObserver<T>) = object : ServiceCallback {
        override fun returnSuccess(result: String) = observer.returnSuccess(result)

        override fun returnError(error: MibevelError) = observer.onError(error)
    }

    companion object {
        private val instance = SubscriptionManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
