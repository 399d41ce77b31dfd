/*
 * Pairs the terms presenter with its view. The presenter reads configuration and records
 * acceptance, while the view renders the HTML, shows loading and toasts, and restarts or closes
 * the screen.
 */
package br.com.mibevel.splash.terms.presentation

import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface
import br.com.mibevel.utils.ui.interfaces.MibevelToastInterface

class AccessTermsContract {

    interface Presenter {
        fun init()
        fun implementOptInText()
        fun setAccessTerms(accept: Boolean)
    }

    interface View : MibevelToastInterface, LoadingDialogInterface, ErrorHandlerInterface {

        fun reloadApp()
        fun exit()
        fun setOptInText(optIn: String)
    }
}
