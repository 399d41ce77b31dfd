/*
 * Puts the hint on the field's TextInputLayout or the field itself at construction; rawValue is
 * the text as typed. isValid skips the checks for an optional empty field, otherwise passes the
 * condition and error arrays, which subclasses extend index for index, to EditText.validate.
 * errorIsRequiredField is read each time isValid runs, so a subclass may replace it in its init.
 */
package br.com.mibevel.utils.ui.fields.common

import android.widget.EditText
import androidx.annotation.StringRes
import br.com.mibevel.utils.ui.R
import br.com.mibevel.utils.ui.extensions.getLayoutHint
import br.com.mibevel.utils.ui.extensions.setLayoutHint
import br.com.mibevel.utils.ui.extensions.validate
import br.com.mibevel.utils.ui.fields.FieldHelper

/**
 * A plain text field with the given hint. Subclasses add their checks after the base ones, each
 * with its error at the same index.
 */
open class BaseFieldHelper(field: EditText, hint: String?) : FieldHelper(field) {
    /**
     * Keeps the hint the field or its layout already has.
     */
    constructor(field: EditText) : this(field, field.getLayoutHint()?.toString())

    /**
     * Subclasses replace it with a message for their field.
     */
    var errorIsRequiredField = getString(R.string.error_mandatory_field)

    init {
        field.setLayoutHint(hint)
    }

    var hint: String?
        get() = editText.getLayoutHint()?.toString()
        set(value) = editText.setLayoutHint(value)

    override var rawValue: String?
        get() = editText.text.toString()
        set(value) = editText.setText(value)

    /**
     * Index 0 is the required check; it pairs with errorIsRequiredField at index 0 of
     * getValidateErrors.
     */
    open fun getValidateConditions(): Array<(CharSequence) -> Boolean> = arrayOf({ it.isNotEmpty() })

    open fun getValidateErrors(): Array<String> = arrayOf(errorIsRequiredField)

    override fun isValid(last: Boolean): Boolean {
        // An optional empty field passes without touching its error, returning only what the
        // fields before it gave.
        if (!isRequired && field.text.isEmpty()) {
            return last
        }
        return field.validate(getValidateConditions(), last, getValidateErrors())
    }

    protected fun getString(@StringRes id: Int): String = field.context.getString(id)
}
