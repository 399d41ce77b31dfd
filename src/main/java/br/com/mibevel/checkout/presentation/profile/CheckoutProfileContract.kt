/*
 * Declares the buyer-data step's view and presenter. The presenter sets up the view from the
 * logged client, checks a typed e-mail and sends the client data on next. The view shows the
 * log-in placeholder, the e-mail, the client and company fields, errors, the terms and a loading
 * dialog, and it can close itself when the state is unexpected.
 */
package br.com.mibevel.checkout.presentation.profile

import br.com.mibevel.checkout.presentation.base.CheckoutBaseContract
import br.com.mibevel.provider.model.ClientData
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface

/**
 * The buyer-data step: who buys (the logged client), the data the order goes with, and the terms.
 */
interface CheckoutProfileContract {

    interface View : CheckoutBaseContract.View, LoadingDialogInterface, ErrorHandlerInterface {
        fun closeDueToUnexpectedState()
        fun setLoginPlaceHolderVisibility(visible: Boolean)
        fun setCompanyFieldsVisibility(visible: Boolean)
        fun showEmail(email: String)
        fun setEmailEnabled(enabled: Boolean)
        fun showEmailOptions(emails: List<String>)
        fun showRequiredEmailError()
        fun showInvalidEmailError()
        fun setClientFieldsVisibility(visible: Boolean)
        fun setClientFieldsEnabled(enabled: Boolean)
        fun showClientData(client: ClientData?)
        fun showCheckoutTerms(islogger: Boolean)
    }

    interface Presenter {
        fun init()
        fun changeEmail(email: String)
        fun onNextClick(client: ClientData)
    }
}
