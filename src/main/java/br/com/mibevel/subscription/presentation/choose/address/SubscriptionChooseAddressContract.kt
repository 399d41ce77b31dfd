package br.com.mibevel.subscription.presentation.choose.address

import br.com.mibevel.subscription.models.dto.DTOSubscriptionGroup
import br.com.mibevel.subscription.presentation.choose.SubscriptionChooseContract

/**
 * Adds address picking on top of the generic choose contract. The presenter needs a subscription
 * through init and can reload, and the view can close itself.
 */
interface SubscriptionChooseAddressContract {

    interface Presenter : SubscriptionChooseContract.Presenter {

        fun init(subscription: DTOSubscriptionGroup)

        fun reload()
    }

    interface View : SubscriptionChooseContract.View {

        fun close()
    }
}
