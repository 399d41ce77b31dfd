/*
 * Formats an installment for display by filling the format_installment string with its count and
 * its value run through toCurrency.
 */
package br.com.mibevel.utils.ui.helper

import android.content.Context
import br.com.mibevel.utils.ui.R
import br.com.mibevel.provider.model.Installment
import br.com.mibevel.utils.ui.extensions.toCurrency

object InstallmentHelper {

    /** "3x de R$ 33,33". */
    @JvmStatic
    fun getFormattedInstallment(context: Context, installment: Installment): String =
        context.getString(R.string.format_installment, installment.count, installment.value.toCurrency())
}
