/*
 * Contract between the client-editing screen and its presenter. The presenter fills the view with
 * the stored client and takes the form fields and a picture file. It answers through one success
 * callback per action, through showError, or through closeDueNotLogged.
 */
package br.com.mibevel.client.presentation.edit

import br.com.mibevel.provider.model.ClientData
import br.com.mibevel.provider.model.MibevelError
import java.io.File

interface EditClientContract {

    interface View {
        fun closeDueNotLogged()
        fun showClientData(client: ClientData)
        fun onUpdateSuccess(client: ClientData)
        fun onUpdateImageSuccess(client: ClientData)
        fun showError(error: MibevelError)
    }

    interface Presenter {
        fun init()
        fun updateClient(firstName: String, lastName: String, birthday: String?, phone: String, telephone: String?, mobile: String?,
                         gender: String?, document: String?, companyName: String?, tradingName: String?, stateRegistration: String?)
        fun updateClientImage(file: File)
    }
}
