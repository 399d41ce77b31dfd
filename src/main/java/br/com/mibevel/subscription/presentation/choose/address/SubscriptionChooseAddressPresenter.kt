package br.com.mibevel.subscription.presentation.choose.address

import br.com.mibevel.clientpresenter.ClientCallback
import br.com.mibevel.clientpresenter.ClientService
import br.com.mibevel.provider.model.ClientAddress
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.subscription.manager.SubscriptionManager
import br.com.mibevel.subscription.models.dto.DTOSubscriptionGroup
import br.com.mibevel.utils.base.ClientUtils

/**
 * Loads the client's addresses and shows them as options, preselecting the subscription's current
 * shipping address. When the user picks one, it updates the subscription's address through
 * SubscriptionManager and hands the updated group to the view. init must run first, because the
 * lateinit subscription is read later, and each selected position indexes into the last loaded
 * list.
 */
class SubscriptionChooseAddressPresenter
(private val view: SubscriptionChooseAddressContract.View) : SubscriptionChooseAddressContract.Presenter {

    private lateinit var subscription: DTOSubscriptionGroup
    // Stays empty until a load succeeds. Positions from the view index into this list.
    private var options: List<ClientAddress> = emptyList()

    override fun init(subscription: DTOSubscriptionGroup) {
        this.subscription = subscription
        load()
    }

    override fun reload() {
        // Reloading preselects the last address in the list rather than the current shipping one.
        load(true)
    }

    override fun onSelectOption(position: Int) {
        val selected = options[position]
        view.showLoadingDialog()
        // subscription.id!! throws if the group has no id.
        SubscriptionManager.getInstance().updateSubscriptionAddress(
                subscription.id!!,
                selected,
                object : ServiceObserver<DTOSubscriptionGroup>(DTOSubscriptionGroup::class.java) {

                    override fun onSuccess(result: DTOSubscriptionGroup) {
                        view.dismissLoadingDialog()
                        view.onSelectComplete(result)
                    }

                    override fun onError(error: MibevelError) {
                        view.dismissLoadingDialog()
                        view.showError(error)
                    }
                })
    }

    private fun load(forceLast: Boolean = false) {

        // With no client data, the screen closes at once and nothing is loaded.
        val data = ClientUtils.get() ?: let { view.close(); return }

        view.showLoadingDialog()

        ClientService.getInstance().getAddresses(data, object : ClientCallback.AddressesReturn() {
            override fun returnSuccess(result: List<ClientAddress>) {
                view.dismissLoadingDialog()
                options = result

                val list = result.map { it.stringAddress }

                // With forceLast and 3 addresses, index 2 is chosen. An empty list gives -1, and
                // so does an indexOfFirst with no match, leaving nothing checked.
                val current =
                        if (forceLast)
                            result.size - 1
                        else
                            result.indexOfFirst { it.addressId == subscription.shipping?.addressId }

                view.setOptionsList(list, current)
            }

            override fun returnError(error: MibevelError) {
                view.dismissLoadingDialog()
                view.showError(error)
                // A failed load closes the screen after showing the error.
                view.close()
            }
        })
    }
}
