/*
 * Ecuador document field built on the numeric-mask helper, using the localized document mask or an
 * empty mask when none is set. It adds a minimum-length check and sets the required and invalid
 * messages when constructed.
 */
package br.com.mibevel.utils.ui.fields.equador

import android.widget.EditText
import br.com.mibevel.utils.ui.R
import br.com.mibevel.utils.ui.fields.FieldHelper
import br.com.mibevel.utils.ui.fields.common.BaseNumericMaskFieldHelper

internal class DocumentFieldHelperEquador(field: EditText) : BaseNumericMaskFieldHelper(field, field.context.getString(R.string.document_hint), FieldHelper.Utils.getLocalizedMask().document
        ?: "") {

    override fun getValidateConditions(): Array<(CharSequence) -> Boolean> {
        return super.getValidateConditions() + arrayOf<(CharSequence) -> Boolean>(
                { isValidDocument(it.toString()) }
        )
    }

    override fun getValidateErrors(): Array<String> {
        return super.getValidateErrors() + arrayOf(errorDoesNotMatch)
    }

    init {
        errorIsRequiredField = getString(R.string.error_document_not_informed)
        errorDoesNotMatch = getString(R.string.error_invalid_document)
    }

    /**
     * Only the length is checked: "123456" passes and "12345" fails.
     */
    private fun isValidDocument(document: String): Boolean {
        return document.length >= 6
    }

}
