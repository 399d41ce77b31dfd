/*
 * Sets up a masked text field for a Chilean RUT document. The hint comes from resources and the
 * mask comes from the localized document pattern, with an empty mask when that pattern is null.
 * Validation adds a RUT check after the inherited ones.
 */
package br.com.mibevel.utils.ui.fields.chile

import android.widget.EditText
import br.com.mibevel.utils.ui.R
import br.com.mibevel.utils.ui.extensions.isValidRUT
import br.com.mibevel.utils.ui.fields.FieldHelper
import br.com.mibevel.utils.ui.fields.common.BaseTextMaskFieldHelper

class DocumentFieldHelperChile(field: EditText) : BaseTextMaskFieldHelper(
    field, field.context.getString(R.string.hint_rut_document),
    FieldHelper.Utils.getLocalizedMask().document ?: "") {

    /**
     * Runs after the base constructor, so these messages replace whatever it set.
     */
    init {
        errorIsRequiredField = getString(R.string.error_rut_not_informed)
        errorDoesNotMatch = getString(R.string.error_invalid_rut)
    }

    /**
     * The RUT check is appended at the same position as errorDoesNotMatch in getValidateErrors, so
     * conditions and messages stay paired by index.
     */
    override fun getValidateConditions(): Array<(CharSequence) -> Boolean> {
        return super.getValidateConditions() +
                arrayOf<(CharSequence) -> Boolean>({ isValidDocument(it.toString()) })
    }

    override fun getValidateErrors(): Array<String> {
        return super.getValidateErrors() +
                arrayOf(errorDoesNotMatch)
    }

    companion object {
        fun isValidDocument(document: String) = isValidRUT(document)
    }
}
