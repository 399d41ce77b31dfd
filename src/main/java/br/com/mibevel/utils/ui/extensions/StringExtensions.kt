package br.com.mibevel.utils.ui.extensions

import br.com.mibevel.utils.ui.helper.LocaleHelper
import java.text.NumberFormat
import kotlin.math.pow

/**
 * Brazilian CPF: 11 digits (punctuation ignored) whose last two are the check digits.
 */
fun String.isValidCPF(): Boolean {
    val digits = filter { it.isDigit() }.map { it - '0' }
    if (digits.size != 11 || digits.distinct().size == 1) return false
    fun checkDigit(count: Int): Int {
        val sum = (0 until count).sumOf { digits[it] * (count + 1 - it) }
        return (sum * 10 % 11).let { if (it == 10) 0 else it }
    }
    return checkDigit(9) == digits[9] && checkDigit(10) == digits[10]
}

/**
 * Chilean RUT: the number and its module-11 verifier (0-9 or K), dots and dash ignored.
 */
fun isValidRUT(rut: String): Boolean {
    val clean = rut.replace(".", "").replace("-", "").trim().uppercase()
    if (clean.length < 2) return false
    val body = clean.dropLast(1)
    if (!body.all { it.isDigit() }) return false
    var sum = 0
    var factor = 2
    for (char in body.reversed()) {
        sum += (char - '0') * factor
        factor = if (factor == 7) 2 else factor + 1
    }
    val expected = when (val rest = 11 - sum % 11) {
        11 -> '0'
        10 -> 'K'
        else -> '0' + rest
    }
    return clean.last() == expected
}

/**
 * Reads a formatted amount ("R$ 12,34") as minor units: every digit counts, 1234 -> 12.34.
 */
fun String.toCurrencyFloat(): Float {
    val digits = filter { it.isDigit() }
    if (digits.isEmpty()) return 0f
    val fractionDigits = NumberFormat.getCurrencyInstance(LocaleHelper.getCurrency()).maximumFractionDigits
    return (digits.toDouble() * 10.0.pow(-fractionDigits)).toFloat()
}
