/*
 * Mexico field factory whose single instance is created lazily on first use. It returns helpers
 * for postal code, phone and document fields, each wrapped around the given EditText.
 */
package br.com.mibevel.utils.ui.fields.mexico

import android.widget.EditText
import br.com.mibevel.utils.ui.R
import br.com.mibevel.utils.ui.fields.FieldHelper
import br.com.mibevel.utils.ui.fields.common.BaseNumericMaskFieldHelper
import br.com.mibevel.utils.ui.fields.common.BasePhoneFieldHelper

class FieldHelperUtilsMexico : FieldHelper.Utils() {

    companion object {
        const val COUNTRY = "MX"
        val instance: FieldHelperUtilsMexico by lazy { FieldHelperUtilsMexico() }
    }

    override fun forPostalCode(code: EditText): FieldHelper {
        // Uses a fixed five-digit mask instead of the localized one, and reads the error texts
        // from the field's own context.
        return BaseNumericMaskFieldHelper(code, mask = "#####").apply {
            errorIsRequiredField = code.context.getString(R.string.error_zip_code_not_informed)
            errorDoesNotMatch = code.context.getString(R.string.please_type_valid_postal_code)
        }
    }

    override fun forPhone(phone: EditText): FieldHelper {
        // The phone helper is built with the "MX" country code.
        return BasePhoneFieldHelper(phone, COUNTRY)
    }

    override fun forDocument(document: EditText): FieldHelper {
        return DocumentFieldHelperMexico(document)
    }

}
