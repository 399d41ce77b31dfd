/*
 * Sets up a numeric field for a card expiry in the form ##/## that adds a date check to the
 * inherited validation.
 */
package br.com.mibevel.utils.ui.fields.common

import android.widget.EditText
import br.com.mibevel.utils.ui.extensions.getLayoutHint
import br.com.mibevel.utils.ui.helper.DateFieldHelper

open class BaseCardValidateFieldHelper(field: EditText, hint: String?) : BaseNumericMaskFieldHelper(
    field, hint,
    "##/##") {

    /**
     * Uses the hint of the enclosing layout, which may be null.
     */
    constructor(field: EditText) : this(field, field.getLayoutHint()?.toString())

    /**
     * Shown when the expiry check fails; stays empty until a caller sets it.
     */
    var errorInvalidDate = ""

    /**
     * Appended last, matching the position of errorInvalidDate in getValidateErrors.
     */
    override fun getValidateConditions(): Array<(CharSequence) -> Boolean> {
        return super.getValidateConditions() +
                arrayOf<(CharSequence) -> Boolean>({ it: CharSequence -> DateFieldHelper.isValidCardValidate(it) })
    }

    override fun getValidateErrors(): Array<String> {
        return super.getValidateErrors() +
                arrayOf(errorInvalidDate)
    }
}
