package br.com.mibevel.utils.ui.interfaces

import br.com.mibevel.provider.model.MibevelError

/**
 * Implemented by screens that can present a MibevelError to the user.
 */
interface ErrorHandlerInterface {
    fun showError(error: MibevelError)
}
