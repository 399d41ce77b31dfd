/*
 * Makes Ecuador's fields: postal code and document through their own helpers, phone through
 * BasePhoneFieldHelper with "EC"; getInstance hands out the shared instance when the locale's
 * country is COUNTRY.
 */
package br.com.mibevel.utils.ui.fields.equador

import android.widget.EditText
import br.com.mibevel.utils.ui.fields.FieldHelper
import br.com.mibevel.utils.ui.fields.common.BasePhoneFieldHelper

class FieldHelperUtilsEquador : FieldHelper.Utils() {

    companion object {
        /**
         * Compared with locale.country in getInstance and passed as the phone's country.
         */
        const val COUNTRY = "EC"
        /**
         * Created on first use and shared afterwards.
         */
        val instance: FieldHelperUtilsEquador by lazy { FieldHelperUtilsEquador() }
    }

    override fun forPostalCode(code: EditText): FieldHelper = PostalCodeFieldHelperEquador(code)

    override fun forPhone(phone: EditText): FieldHelper = BasePhoneFieldHelper(phone, COUNTRY)

    override fun forDocument(document: EditText): FieldHelper = DocumentFieldHelperEquador(document)
}
