/*
 * Maps each field kind to its Brazilian helper through one lazily created shared instance, and
 * each factory method wraps the given EditText in a new helper.
 */
package br.com.mibevel.utils.ui.fields.brazil

import android.widget.EditText
import br.com.mibevel.utils.ui.fields.FieldHelper

class FieldHelperUtilsBrazil : FieldHelper.Utils() {

    companion object {
        val instance: FieldHelperUtilsBrazil by lazy { FieldHelperUtilsBrazil() }
    }

    override fun forPostalCode(code: EditText): FieldHelper = PostalCodeFieldHelperBrazil(code)

    override fun forPhone(phone: EditText): FieldHelper = PhoneFieldHelperBrazil(phone)

    override fun forDocument(document: EditText): FieldHelper = DocumentFieldHelperBrazil(document)
}
