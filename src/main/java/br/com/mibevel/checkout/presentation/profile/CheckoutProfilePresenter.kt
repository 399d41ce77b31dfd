/*
 * Fills the view from the client that ClientUtils holds. On next it sends that client's token and
 * e-mail, together with the typed fields, to ClientService, then saves the answer and moves on.
 */
package br.com.mibevel.checkout.presentation.profile

import android.util.Patterns
import br.com.mibevel.clientpresenter.ClientCallback
import br.com.mibevel.clientpresenter.ClientService
import br.com.mibevel.provider.model.ClientData
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.RegisterClientBody
import br.com.mibevel.utils.base.ClientUtils

/**
 * The order goes with the logged client: logged out, the step asks for the log-in; logged, its
 * data shows with the e-mail locked, and next keeps the data given (/client/update) before the
 * next step.
 */
class CheckoutProfilePresenter(private val view: CheckoutProfileContract.View) : CheckoutProfileContract.Presenter {

    override fun init() {
        val client = ClientUtils.get()
        // The placeholder shows only when nobody is logged in; everything after this line runs
        // only for a logged client.
        view.setLoginPlaceHolderVisibility(client == null)
        if (client == null) return
        view.showEmail(client.email)
        view.setEmailEnabled(false)
        view.setClientFieldsVisibility(true)
        view.showClientData(client)
        view.showCheckoutTerms(true)
    }

    override fun changeEmail(email: String) {
        when {
            email.isEmpty() -> view.showRequiredEmailError()
            // An empty e-mail gets the required error before the format check, and only a
            // well-formed address reveals the client fields.
            !Patterns.EMAIL_ADDRESS.matcher(email).matches() -> view.showInvalidEmailError()
            else -> view.setClientFieldsVisibility(true)
        }
    }

    override fun onNextClick(client: ClientData) {
        // The token and e-mail come from the stored client, not from the form; with no logged
        // client the view closes and nothing is sent.
        val logged = ClientUtils.get() ?: return view.closeDueToUnexpectedState()
        val body = RegisterClientBody().apply {
            token = logged.token
            email = logged.email
            firstName = client.firstName
            lastName = client.lastName
            phone = client.phone
            isCorporate = client.isCorporate
            cnpj = client.cnpj
            corporateName = client.corporateName
            tradingName = client.tradingName
            stateInscription = client.stateInscription
        }
        view.showLoadingDialog(null)
        ClientService.getInstance().updateClientData(body, object : ClientCallback.ClientReturn {
            // The dialog is dismissed on both answers; the returned data replaces the stored
            // client before the next step, so later steps read the updated client.
            override fun returnSuccess(result: ClientData) {
                view.dismissLoadingDialog()
                ClientUtils.save(result)
                view.goToNextStep()
            }

            override fun returnError(error: MibevelError) {
                view.dismissLoadingDialog()
                view.showError(error)
            }
        })
    }
}
