/*
 * Maps the document, phone and postal-code fields to their Chilean helpers, so code holding a
 * FieldHelper.Utils gets Chile-specific masks and checks.
 */
package br.com.mibevel.utils.ui.fields.chile

import android.widget.EditText
import br.com.mibevel.utils.ui.fields.FieldHelper

class FieldHelperUtilsChile : FieldHelper.Utils() {
    companion object {
        const val COUNTRY = "CL"

        /**
         * Created on first access and then shared by every caller.
         */
        val instance by lazy {
            FieldHelperUtilsChile()
        }
    }

    override fun forDocument(document: EditText): FieldHelper = DocumentFieldHelperChile(document)

    override fun forPhone(phone: EditText): FieldHelper = PhoneFieldHelperChile(phone)

    override fun forPostalCode(code: EditText): FieldHelper = PostalCodeFieldHelperChile(code)

}
