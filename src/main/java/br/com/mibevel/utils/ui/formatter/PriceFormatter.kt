package br.com.mibevel.utils.ui.formatter

import br.com.mibevel.utils.ui.helper.LocaleHelper
import java.text.NumberFormat

/**
 * Prices in the currency of the app's locale ("R$ 10,90").
 */
object PriceFormatter {

    @JvmStatic
    fun format(value: Float): String = NumberFormat.getCurrencyInstance(LocaleHelper.getCurrency()).format(value)
}
