package br.com.mibevel.utils.ui.extensions

import android.view.View
import android.widget.EditText
import androidx.annotation.StringRes
import com.google.android.material.textfield.TextInputLayout

private val EditText.textInputLayout: TextInputLayout?
    get() {
        var parent = parent
        while (parent is View) {
            if (parent is TextInputLayout) return parent
            parent = parent.parent
        }
        return null
    }

/**
 * The hint shown for the field: the one of its TextInputLayout when it has one, else its own.
 */
@JvmName("layoutHintOf")
fun EditText.getLayoutHint(): CharSequence? = textInputLayout?.hint ?: hint

val EditText.layoutHint: CharSequence?
    get() = getLayoutHint()

fun EditText.setLayoutHint(hint: CharSequence?) {
    val layout = textInputLayout
    if (layout != null) layout.hint = hint else this.hint = hint
}

/**
 * Runs the checks in order; the first that fails sets its message as the field's error (typing
 * clears it, as any error of a field), and passing checks leave the error as it is, so one field
 * can be checked twice. Returns lazyValue (the result of the fields checked before) and this
 * field's result, so a form is checked field after field without stopping at the first error.
 */
fun EditText.validate(isValid: Array<(CharSequence) -> Boolean>, lazyValue: Boolean, errorMessage: Array<String>): Boolean {
    val text: CharSequence = text ?: ""
    val failed = isValid.indexOfFirst { !it(text) }
    if (failed >= 0) error = errorMessage.getOrNull(failed)
    return lazyValue && failed < 0
}

@JvmName("validateWithResIds")
fun EditText.validate(isValid: Array<(CharSequence) -> Boolean>, lazyValue: Boolean, errorMessageResId: Array<Int>): Boolean =
    validate(isValid, lazyValue, errorMessageResId.map { context.getString(it) }.toTypedArray())

fun EditText.validate(isValid: Array<(CharSequence) -> Boolean>, lazyValue: Boolean, @StringRes vararg errorMessageResId: Int): Boolean =
    validate(isValid, lazyValue, errorMessageResId.map { context.getString(it) }.toTypedArray())

fun EditText.validate(isValid: (CharSequence) -> Boolean, lazyValue: Boolean, @StringRes errorMessageResId: Int): Boolean =
    validate(arrayOf(isValid), lazyValue, arrayOf(context.getString(errorMessageResId)))
