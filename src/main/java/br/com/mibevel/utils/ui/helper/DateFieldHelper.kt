package br.com.mibevel.utils.ui.helper

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Checks of the date fields: dates are typed as dd/MM/yyyy, card validity as MM/yy.
 */
object DateFieldHelper {
    private const val DATE_FORMAT = "dd/MM/yyyy"
    private const val CARD_VALIDATE_FORMAT = "MM/yy"

    private fun parse(value: CharSequence, pattern: String): Date? {
        val format = SimpleDateFormat(pattern, LocaleHelper.get()).apply { isLenient = false }
        if (value.length != pattern.length) return null
        return try {
            format.parse(value.toString())
        } catch (e: ParseException) {
            null
        }
    }

    @JvmStatic
    fun isValidDate(value: CharSequence): Boolean = parse(value, DATE_FORMAT) != null

    /**
     * A birth date must be a valid date that is not in the future.
     */
    @JvmStatic
    fun isValidBirthDate(value: CharSequence): Boolean = parse(value, DATE_FORMAT)?.let { !it.after(Date()) } ?: false

    /**
     * Turns a date typed with other separators (dd-MM-yyyy, dd.MM.yyyy) into dd/MM/yyyy.
     */
    @JvmStatic
    fun formatMask(value: CharSequence): CharSequence = value.toString().replace('-', '/').replace('.', '/')

    /**
     * A card validity (MM/yy) holds until the last day of its month.
     */
    @JvmStatic
    fun isValidCardValidate(value: CharSequence): Boolean {
        val date = parse(value, CARD_VALIDATE_FORMAT) ?: return false
        val end = Calendar.getInstance().apply {
            time = date
            add(Calendar.MONTH, 1)
        }
        return end.time.after(Date())
    }
}
