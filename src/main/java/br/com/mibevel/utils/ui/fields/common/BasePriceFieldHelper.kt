/*
 * Reformats a price field as currency on every edit. Non-digits are stripped, the remaining digits
 * are read as minor units, formatted with the locale's currency NumberFormat, and the cursor is
 * restored relative to the end of the text. rawValue and the Float and Double setters go through
 * the same parsing and formatting, so typed and assigned values look alike.
 */
package br.com.mibevel.utils.ui.fields.common

import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import br.com.mibevel.utils.ui.extensions.getLayoutHint
import br.com.mibevel.utils.ui.helper.LocaleHelper
import java.text.NumberFormat
import java.util.Locale
import kotlin.math.pow

class BasePriceFieldHelper(field: EditText, hint: String?, private val locale: Locale) : BaseFieldHelper(field, hint) {
    private val currency: NumberFormat by lazy {
        NumberFormat.getCurrencyInstance(locale)
    }

    constructor(field: EditText, locale: Locale) : this(field, field.getLayoutHint()?.toString(), locale)

    constructor(field: EditText) : this(field, field.getLayoutHint()?.toString(), LocaleHelper.getCurrency())

    /**
     * @field the edit text that will have the price auto format
     */
    init {
        // setText inside onTextChanged fires this watcher again, so the flag stops that nested
        // call from reformatting.
        var isUpdating = false
        field.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (isUpdating) return

                isUpdating = true

                // Text with no digits becomes 0.0, so clearing the field shows a formatted zero.
                val value = getDoubleValue(s) ?: 0.0
                val oldLength = s?.length ?: 0
                // A cursor at the end is pushed far out so it is clamped back to the end
                val oldPosition = if (field.selectionStart >= oldLength) {
                    999999
                } else
                    field.selectionStart
                val string = getStringValue(value)
                field.setText(string)
                // Keeps the cursor the same distance from the end. For example, old length 6 with
                // the cursor at 4 and new length 7 gives 4+7-6=5, while the 999999 sentinel is
                // clamped to the new length.
                val finalPosition = maxOf(minOf(string.length, oldPosition + string.length - oldLength), 0)
                field.setSelection(finalPosition)

                isUpdating = false
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable?) {}
        })
        // Only digits are typed; separators and the symbol come from the formatter.
        field.inputType = EditorInfo.TYPE_CLASS_NUMBER
    }

    override var rawValue: String?
        get() = getRawValueFloat()?.toString()
        set(value) {
            // Reads a decimal string such as "12.5" as is, the same form the getter returns; other
            // text is parsed the same way as typed text.
            setRawValue(value?.toDoubleOrNull() ?: getDoubleValue(value))
        }

    fun setRawValue(value: Float?) {
        setRawValue(value?.toDouble())
    }

    /**
     * Null empties the field instead of showing a formatted zero.
     */
    fun setRawValue(value: Double?) {
        if (value == null) {
            field.text = null
            return
        }

        field.setText(getStringValue(value))
    }

    fun getRawValueFloat(): Float? {
        return getDoubleValue(field.text)?.toFloat()
    }

    /**
     * Every digit, including fraction digits, forms one integer that is scaled by the currency's
     * fraction digits. With 2 fraction digits, "$ 12,34" gives 1234 × 0.01 = 12.34; with 0
     * fraction digits the integer is used as is.
     */
    private fun getDoubleValue(input: CharSequence?): Double? {
        if (input.isNullOrEmpty()) {
            return null
        }

        return input
            .replace("[^\\d]".toRegex(), "")
            .toDoubleOrNull()?.times(10.0.pow(0 - currency.maximumFractionDigits))
    }

    private fun getStringValue(value: Double): CharSequence {
        val formatted = currency.format(value)
        // Adds a space after each dollar sign in the formatted text.
        return formatted.replace("$", "$ ")
    }
}
