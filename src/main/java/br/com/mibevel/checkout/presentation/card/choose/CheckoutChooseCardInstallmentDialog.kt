/*
 * Shows a single-choice dialog of formatted installments with the selected one checked; a tap
 * reports its index and Installment to the listener and closes the dialog.
 */
package br.com.mibevel.checkout.presentation.card.choose

import android.content.Context
import android.app.AlertDialog
import br.com.mibevel.base.R
import br.com.mibevel.provider.model.Installment
import br.com.mibevel.utils.ui.helper.InstallmentHelper

/**
 * The installments to choose from, the selected one checked.
 */
class CheckoutChooseCardInstallmentDialog(private val context: Context, private val options: List<Installment>, private val selected: Int) {

    /**
     * Read at tap time; when it is null, a tap only closes the dialog.
     */
    var listener: Listener? = null

    interface Listener {
        fun onSelect(position: Int, item: Installment)
    }

    fun show() {
        // A selected value of -1 leaves no item checked.
        AlertDialog.Builder(context)
            .setTitle(R.string.label_installment_text)
            .setSingleChoiceItems(options.map { InstallmentHelper.getFormattedInstallment(context, it) }.toTypedArray(), selected) { dialog, which ->
                listener?.onSelect(which, options[which])
                dialog.dismiss()
            }
            .show()
    }
}
