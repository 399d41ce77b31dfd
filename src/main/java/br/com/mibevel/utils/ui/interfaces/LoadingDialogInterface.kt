/*
 * Shows a loading dialog, with an optional message, and dismisses it.
 */
package br.com.mibevel.utils.ui.interfaces

interface LoadingDialogInterface {
    fun showLoadingDialog(message: String? = null)
    fun dismissLoadingDialog()
}
