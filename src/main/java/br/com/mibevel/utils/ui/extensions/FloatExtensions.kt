package br.com.mibevel.utils.ui.extensions

import br.com.mibevel.utils.ui.helper.LocaleHelper
import java.text.NumberFormat

/**
 * The amount in the app's currency, e.g. 12.5 -> "R$ 12,50".
 */
fun Float.toCurrency(): String = NumberFormat.getCurrencyInstance(LocaleHelper.getCurrency()).format(this)
