/*
 * Ecuador postal code field using the localized postal mask, or an empty mask when none is set; it
 * only replaces the required and invalid-format messages.
 */
package br.com.mibevel.utils.ui.fields.equador

import android.widget.EditText
import br.com.mibevel.utils.ui.R
import br.com.mibevel.utils.ui.fields.FieldHelper
import br.com.mibevel.utils.ui.fields.common.BaseNumericMaskFieldHelper

internal class PostalCodeFieldHelperEquador(field: EditText) : BaseNumericMaskFieldHelper(field, FieldHelper.Utils.getLocalizedMask().postalCode
        ?: "") {


    init {
        errorIsRequiredField = getString(R.string.error_zip_code_not_informed)
        errorDoesNotMatch = getString(R.string.please_type_valid_postal_code)
    }

}
