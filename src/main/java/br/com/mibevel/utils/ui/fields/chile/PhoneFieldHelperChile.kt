/*
 * Sets up a Chilean phone field masked with the localized phone pattern. It validates through its
 * own condition list instead of the inherited one, and strips the country prefix from values
 * assigned to rawValue.
 */
package br.com.mibevel.utils.ui.fields.chile

import android.widget.EditText
import br.com.mibevel.utils.ui.R
import br.com.mibevel.utils.ui.extensions.validate
import br.com.mibevel.utils.ui.fields.FieldHelper
import br.com.mibevel.utils.ui.fields.common.BaseNumericMaskFieldHelper
import br.com.mibevel.utils.ui.helper.Mask

class PhoneFieldHelperChile(field: EditText) :
    BaseNumericMaskFieldHelper(field, FieldHelper.Utils.getLocalizedMask().phoneNumber ?: "") {

    /**
     * An optional empty field skips every check and returns last unchanged. Otherwise the text
     * must be non-empty and must fill the mask, and each check is paired by position with its
     * message resource.
     */
    override fun isValid(last: Boolean): Boolean {
        val fieldText = field.text
        if (!isRequired && fieldText.isEmpty())
            return last

        return field.validate(arrayOf({ it: CharSequence -> it.isNotEmpty() },
            { it.maskIsEquals() }
        ), last, arrayOf(
            R.string.error_mandatory_field,
            R.string.error_invalid_phone_chile
        ))
    }

    override var rawValue: String?
        get() = super.rawValue
        set(value) {
            // Null is treated as an empty string, and the +56 prefix is removed before the value
            // reaches the base setter.
            super.rawValue = Mask.removeDDI(value ?: "", CHILE_DDI)
        }


    /**
     * Compares lengths of the masked text, separators included: with an 11-character mask, 11
     * characters pass and 10 fail. A null or blank mask accepts any length.
     */
    private fun CharSequence.maskIsEquals(): Boolean {
        return if (FieldHelper.Utils.getLocalizedMask().phoneNumber.isNullOrBlank())
            true
        else
            length == FieldHelper.Utils.getLocalizedMask().phoneNumber!!.length
    }

    companion object {
        const val CHILE_DDI = "+56"
    }

}
