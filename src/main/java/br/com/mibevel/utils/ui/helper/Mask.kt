package br.com.mibevel.utils.ui.helper

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * Text masks where each '#' takes one character of the value and any other character is written
 * as it is, e.g. "#####-###" turns "12345678" into "12345-678".
 */
object Mask {

    interface Callback {
        fun onTextReachMaxSize()
    }

    private val maskCharacters = "[.\\-/()\\s:+]".toRegex()

    @JvmStatic
    fun unmask(value: String): String = value.replace(maskCharacters, "")

    /**
     * Strips the country dialling code (e.g. "+56") from the start of a phone number.
     */
    @JvmStatic
    fun removeDDI(value: String, ddi: String): String = value.trim().removePrefix(ddi).trim()

    /**
     * Writes the value into the mask; a literal is written only while value characters remain.
     */
    @JvmStatic
    fun apply(mask: String, value: String): String {
        val raw = unmask(value)
        val masked = StringBuilder()
        var index = 0
        for (char in mask) {
            if (index >= raw.length) break
            if (char == '#') masked.append(raw[index++]) else masked.append(char)
        }
        return masked.toString()
    }

    /**
     * A watcher that keeps the field's text masked; the callback runs whenever the text fills the
     * whole mask. The caller adds it to the field.
     */
    @JvmStatic
    @JvmOverloads
    fun create(mask: String, editText: EditText, callback: Callback? = null): TextWatcher = object : TextWatcher {
        private var isUpdating = false

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            if (isUpdating) {
                isUpdating = false
                return
            }
            val masked = apply(mask, s?.toString() ?: "")
            if (masked != s?.toString()) {
                isUpdating = true
                editText.setText(masked)
                editText.setSelection(masked.length)
            }
            if (masked.length == mask.length) callback?.onTextReachMaxSize()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun afterTextChanged(s: Editable?) {}
    }

    /**
     * Creates the mask watcher and adds it to the field.
     */
    @JvmStatic
    fun insert(editText: EditText, mask: String): TextWatcher =
        create(mask, editText).also { editText.addTextChangedListener(it) }
}
