/*
 * Runs client registration through the ClientService singleton and routes each asynchronous
 * outcome to the view. Both requests use the same callback pattern. Every outcome first dismisses
 * the view's dialog, and success also reports the new client to ExternalApis. Only the navigation
 * target differs between the two methods.
 */
package br.com.mibevel.base.register.user.brazil

import br.com.mibevel.clientpresenter.ClientCallback
import br.com.mibevel.clientpresenter.ClientService
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.provider.model.ClientData
import br.com.mibevel.provider.model.ClientMapper
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.RegisterClientBody

class RegisterPresenter(private val view: RegisterContract.View) : RegisterContract.Presenter {


    /**
     * On success, the returned ClientData is not passed to the view. The view is only redirected
     * to the finish-registration flow, unlike registerClient.
     */
    override fun registerNewClientByConsultEmail(clientMapper: ClientMapper) {
        ClientService.getInstance().registerNewClientByConsultEmail(clientMapper, object : ClientCallback.ClientReturn {
            override fun returnSuccess(result: ClientData) {
                view.dismissDialog()
                // Called before the redirect, so the success is reported before the view
                // navigates.
                ExternalApis.sendRegisterSuccess(result)
                view.redirectToFinishRegistration()
            }

            // Errors go to the view unchanged, and nothing is retried.
            override fun returnError(error: MibevelError) {
                view.dismissDialog()
                view.showMibevelError(error)
            }
        } )
    }



    /**
     * Success hands the returned ClientData to the confirmation screen, and errors go to
     * showMibevelError.
     */
    override fun registerClient(request: RegisterClientBody) {
        ClientService.getInstance().registerNewClient(request, object : ClientCallback.ClientReturn {
            override fun returnSuccess(result: ClientData) {
                view.dismissDialog()
                ExternalApis.sendRegisterSuccess(result)
                view.startConfirmClientActivity(result)
            }

            override fun returnError(error: MibevelError) {
                view.dismissDialog()
                view.showMibevelError(error)
            }
        })
    }
}
