/*
 * Each presenter action starts by reading the logged client from ClientUtils, so the view must
 * expect closeDueNotLogged, or no answer at all, when none is stored. updateClient builds a
 * RegisterClientBody from the form plus the stored token and email, sends it through
 * ClientService, and replaces the stored client only on success. updateClientImage never calls the
 * server and only writes a preference keyed by the client's email.
 */
package br.com.mibevel.client.presentation.edit

import android.net.Uri
import br.com.mibevel.base.utils.Methods
import br.com.mibevel.clientpresenter.ClientCallback
import br.com.mibevel.clientpresenter.ClientService
import br.com.mibevel.provider.model.ClientData
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.RegisterClientBody
import br.com.mibevel.service.singleton.MibevelConfig
import br.com.mibevel.utils.base.ClientUtils
import java.io.File

/**
 * Edits the logged client: its data through /client/update (kept as the reply gives it), its
 * picture as the profile picture kept on the device. telephone and mobile have no field of their
 * own: phone carries the number.
 */
class EditClientPresenter(private val view: EditClientContract.View) : EditClientContract.Presenter {

    override fun init() {
        val client = ClientUtils.get()
        // Without a stored client the screen is closed instead of being filled.
        if (client == null) view.closeDueNotLogged() else view.showClientData(client)
    }

    override fun updateClient(firstName: String, lastName: String, birthday: String?, phone: String, telephone: String?, mobile: String?,
                              gender: String?, document: String?, companyName: String?, tradingName: String?, stateRegistration: String?) {
        // Returning here sends no request. Token and email come only from the stored client, so
        // the form cannot change them.
        val client = ClientUtils.get() ?: return view.closeDueNotLogged()
        val body = RegisterClientBody().apply {
            token = client.token
            email = client.email
            this.firstName = firstName
            this.lastName = lastName
            birthDate = birthday
            this.phone = phone
            this.gender = gender
            // A non-null document marks the client as corporate and is sent as the cnpj. A null
            // document sends a non-corporate client with a null cnpj.
            isCorporate = document != null
            cnpj = document
            corporateName = companyName
            this.tradingName = tradingName
            stateInscription = stateRegistration
        }
        ClientService.getInstance().updateClientData(body, object : ClientCallback.ClientReturn {
            override fun returnSuccess(result: ClientData) {
                // The reply is saved before the view is told, so a view that reads ClientUtils in
                // onUpdateSuccess already sees the updated data.
                ClientUtils.save(result)
                view.onUpdateSuccess(result)
            }

            override fun returnError(error: MibevelError) = view.showError(error)
        })
    }

    override fun updateClientImage(file: File) {
        // Without a logged client the picture is dropped silently, and no view callback runs.
        val client = ClientUtils.get() ?: return
        MibevelConfig.getInstance().preferences.edit().putString(Methods.returnKeyProfilePicture(client.email), Uri.fromFile(file).toString()).apply()
        // The view gets the stored client unchanged, since the picture lives only in preferences
        // and not in ClientData.
        view.onUpdateImageSuccess(client)
    }
}
