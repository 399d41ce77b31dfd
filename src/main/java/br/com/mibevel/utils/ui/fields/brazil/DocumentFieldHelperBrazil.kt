/*
 * Builds a document field helper on the numeric mask base with the ###.###.###-## mask and a
 * localized hint, sets its two error messages, and adds an isValidCPF check to validation.
 */
package br.com.mibevel.utils.ui.fields.brazil

import android.widget.EditText
import br.com.mibevel.utils.ui.R
import br.com.mibevel.utils.ui.extensions.isValidCPF
import br.com.mibevel.utils.ui.fields.common.BaseNumericMaskFieldHelper

class DocumentFieldHelperBrazil(field: EditText) : BaseNumericMaskFieldHelper(field,
    field.context.getString(R.string.field_document_hint_brazil), "###.###.###-##") {

    init {
        errorIsRequiredField = getString(R.string.error_document_not_informed)
        errorDoesNotMatch = getString(R.string.error_invalid_document)
    }
    companion object {
        fun isValidDocument(document: String): Boolean = document.isValidCPF()
    }

    /**
     * The CPF check goes after the base conditions so it lines up with errorDoesNotMatch, which
     * getValidateErrors appends at the same index.
     */
    override fun getValidateConditions(): Array<(CharSequence) -> Boolean> {
        return super.getValidateConditions() + arrayOf<(CharSequence) -> Boolean>(
            { isValidDocument(it.toString()) }
        )
    }

    override fun getValidateErrors(): Array<String> {
        return super.getValidateErrors() + arrayOf(errorDoesNotMatch)
    }
}
