/*
 * The mask comes from getLocalizedMask at construction, so it follows the store's country; a null
 * document mask gives "", and the text then stays as typed.
 */
package br.com.mibevel.utils.ui.fields.mexico

import android.widget.EditText
import br.com.mibevel.utils.ui.R
import br.com.mibevel.utils.ui.fields.FieldHelper
import br.com.mibevel.utils.ui.fields.common.BaseTextMaskFieldHelper

/**
 * The Mexican RFC, letters and digits in the country's document mask.
 */
class DocumentFieldHelperMexico(field: EditText) : BaseTextMaskFieldHelper(field, field.context.getString(R.string.document_hint),
        FieldHelper.Utils.getLocalizedMask().document ?: "") {

    init {
        // Shown by the empty check at index 0.
        errorIsRequiredField = getString(R.string.error_document_not_informed)
        // Shown by the mask-length check at index 1.
        errorDoesNotMatch = getString(R.string.error_invalid_document)
    }
}
