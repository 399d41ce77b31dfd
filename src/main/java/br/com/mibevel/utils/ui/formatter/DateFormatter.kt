package br.com.mibevel.utils.ui.formatter

import android.content.Context
import br.com.mibevel.utils.ui.helper.LocaleHelper
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Dates between the backend (ISO 8601, e.g. 1990-05-20T00:00:00) and the screens (dd/MM/yyyy).
 */
object DateFormatter {
    enum class Type(val pattern: String) {
        DATE_ONLY("dd/MM/yyyy"),
        DATE_ONLY_PRETTY("EEEE, dd/MM"),
        TIME_ONLY("HH:mm"),
        ISO8601("yyyy-MM-dd'T'HH:mm:ss")
    }

    enum class InputFormat(val pattern: String) {
        DATE_ONLY("dd/MM/yyyy"),
        ISO8601("yyyy-MM-dd'T'HH:mm:ss"),
        WITHOUT_FUSE("yyyy-MM-dd'T'HH:mm:ss")
    }

    /**
     * The time from a date to a backend date (ISO 8601); none when the text is not a date.
     */
    class Diff(to: String, from: Date) {
        val milliseconds: Long = parse(to)?.let { it.time - from.time } ?: 0
    }

    /**
     * Null when the text is empty or not a date of the format.
     */
    @JvmStatic
    @JvmOverloads
    fun parse(value: String?, format: InputFormat = InputFormat.ISO8601): Date? {
        if (value.isNullOrEmpty()) return null
        val parser = SimpleDateFormat(format.pattern, LocaleHelper.get()).apply { isLenient = false }
        return try {
            parser.parse(value)
        } catch (e: ParseException) {
            null
        }
    }

    /**
     * Null for a null date.
     */
    @JvmStatic
    fun format(context: Context, date: Date?, type: Type): String? =
        date?.let { SimpleDateFormat(type.pattern, LocaleHelper.get()).format(it) }

    /**
     * The text of the input format in the given type; empty when it is not a date.
     */
    @JvmStatic
    @JvmOverloads
    fun format(context: Context, value: String?, type: Type, input: InputFormat = InputFormat.ISO8601): String =
        format(context, parse(value, input), type) ?: ""
}
