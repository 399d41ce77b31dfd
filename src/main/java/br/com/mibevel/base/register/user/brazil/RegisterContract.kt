/*
 * Defines the presenter–view pair for client registration. The presenter starts one of two
 * registration requests and reports back through the view's dialog, error and navigation
 * callbacks.
 */
package br.com.mibevel.base.register.user.brazil

import br.com.mibevel.provider.model.ClientData
import br.com.mibevel.provider.model.ClientMapper
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.RegisterClientBody

interface RegisterContract {


    interface Presenter {
        fun registerNewClientByConsultEmail(clientMapper: ClientMapper)
        fun registerClient(request: RegisterClientBody)
    }

    interface View {
        fun dismissDialog()
        fun showMibevelError(error: MibevelError)
        fun startConfirmClientActivity(result: ClientData)
        fun redirectToFinishRegistration()
    }


}
