package br.com.mibevel.subscription.presentation.choose

import br.com.mibevel.subscription.models.dto.DTOSubscriptionGroup
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface

/**
 * Links the option-picking screen to its presenter. The presenter receives the chosen list
 * position, and the view shows options, loading and errors, then receives the resulting
 * subscription group.
 */
interface SubscriptionChooseContract {

    interface Presenter {

        fun onSelectOption(position: Int)
    }

    interface View : LoadingDialogInterface, ErrorHandlerInterface {

        fun setOptionsList(options: List<String>, selected: Int)

        fun onSelectComplete(subscription: DTOSubscriptionGroup)
    }
}
