/*
 * Sets up a Chilean postal-code field with a fixed seven-digit numeric mask and its own required
 * and mismatch messages.
 */
package br.com.mibevel.utils.ui.fields.chile

import android.widget.EditText
import br.com.mibevel.utils.ui.R
import br.com.mibevel.utils.ui.fields.common.BaseNumericMaskFieldHelper

/**
 * The mask allows seven digits shown without separators.
 */
class PostalCodeFieldHelperChile(field: EditText) : BaseNumericMaskFieldHelper(field, "#######") {

    /**
     * Set after the base constructor, replacing its default messages.
     */
    init {
        errorIsRequiredField = getString(R.string.error_zip_code_not_informed)
        errorDoesNotMatch = getString(R.string.please_type_valid_postal_code)
    }

}
