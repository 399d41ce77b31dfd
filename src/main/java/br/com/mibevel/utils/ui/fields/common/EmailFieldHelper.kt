/*
 * Email input helper: the constructor sets the field's keyboard to email text, and the overrides
 * append a pattern check and its message to the inherited validation lists.
 */
package br.com.mibevel.utils.ui.fields.common

import android.text.InputType
import android.util.Patterns
import android.widget.EditText
import br.com.mibevel.utils.ui.extensions.layoutHint

class EmailFieldHelper : BaseFieldHelper {
    var errorInvalidEmailFormat = ""

    /**
     * The email check is added after the inherited conditions, and getValidateErrors adds
     * errorInvalidEmailFormat at the same end of its array.
     */
    override fun getValidateConditions(): Array<(CharSequence) -> Boolean> {
        return super.getValidateConditions() + arrayOf<(CharSequence) -> Boolean>(
            { Patterns.EMAIL_ADDRESS.matcher(it).matches() }
        )
    }

    override fun getValidateErrors(): Array<String> {
        return super.getValidateErrors() + arrayOf(errorInvalidEmailFormat)
    }

    constructor(field: EditText,
                hint: String?) : super(field, hint) {
        field.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
    }

    constructor(field: EditText) : this(field, field.layoutHint?.toString())
}
