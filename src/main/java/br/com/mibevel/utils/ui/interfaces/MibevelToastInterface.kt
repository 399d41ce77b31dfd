/*
 * Shows one error, or a list of errors, as a toast.
 */
package br.com.mibevel.utils.ui.interfaces

import br.com.mibevel.provider.model.MibevelError

interface MibevelToastInterface {
    fun showToast(error: MibevelError)
    fun showToast(errors: List<MibevelError>)
}
