package br.com.mibevel.utils.ui.formatter

import br.com.mibevel.utils.ui.helper.LocaleHelper
import java.text.NumberFormat

/**
 * Prices in the currency of the app's locale ("R$ 10,90").
 */
object PriceFormatter {

    @JvmStatic
    fun format(value: Float): String = NumberFormat.getCurrencyInstance(LocaleHelper.getCurrency()).format(value)

    /**
     * Without the symbol when withSymbol is false ("10,90").
     */
    @JvmStatic
    fun format(value: Float, withSymbol: Boolean): String =
            if (withSymbol) format(value)
            else NumberFormat.getNumberInstance(LocaleHelper.get()).apply { minimumFractionDigits = 2; maximumFractionDigits = 2 }.format(value)

    /**
     * A price written as text ("199.9" or "199,9"); a text that is no number stays as it is.
     */
    @JvmStatic
    fun format_2(value: String): String = value.trim().replace(",", ".").toFloatOrNull()?.let { format(it) } ?: value
}
