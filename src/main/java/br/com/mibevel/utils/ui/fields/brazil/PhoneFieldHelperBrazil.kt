/*
 * Validates Brazilian phone input on BasePhoneFieldHelper, passing the region code and a hint,
 * taken from the enclosing layout when none is given. isValid lets an empty optional field
 * through, then runs three ordered checks paired by index with their errors: the field is filled,
 * an area code is present, and the full pattern matches.
 */
package br.com.mibevel.utils.ui.fields.brazil

import android.widget.EditText
import br.com.mibevel.utils.ui.R
import br.com.mibevel.utils.ui.extensions.getLayoutHint
import br.com.mibevel.utils.ui.extensions.validate
import br.com.mibevel.utils.ui.fields.common.BasePhoneFieldHelper
import br.com.mibevel.utils.ui.helper.Mask

class PhoneFieldHelperBrazil : BasePhoneFieldHelper {

    constructor(field: EditText, hint: String?) : super(
        field, hint, BRAZIL_CODE
    )

    constructor(field: EditText) : this(
        field,
        field.getLayoutHint()?.toString()
    )

    companion object {
        private const val BRAZIL_CODE = "BR"
    }

    var errorPhoneNumberWithoutCityCode =
        getString(R.string.error_phone_without_ddd)

    /**
     * This extra condition needs at least 11 unmasked characters, for example two area digits plus
     * a nine-digit mobile number.
     */
    override fun getValidateConditions(): Array<(CharSequence) -> Boolean> {
        return super.getValidateConditions() + arrayOf<(CharSequence) -> Boolean>(
            { Mask.unmask(it.toString()).length >= 11 }
        )
    }

    override fun getValidateErrors(): Array<String> {
        return super.getValidateErrors() + arrayOf(errorPhoneNumberWithoutCityCode)
    }

    override fun isValid(last: Boolean): Boolean {
        if (!this.isRequired) {
            if (field.text.isEmpty()) {
                return last
            }
        }
        // The pattern takes an optional +55, two area digits from 1 to 9 in optional parentheses,
        // an optional leading 9, and two four-digit groups with an optional hyphen, for example
        // +55 (11) 98765-4321.
        return field.validate(
            arrayOf(
                { it.isNotEmpty() }, // Se está preenchido
                { validateDDDPhoneBrazil(it.toString()) }, // Se existe o DDD
                { "((\\+55)? ?\\(?[1-9]{2}\\)? ?([9]?[0-9]{4})-?([0-9]{4}))".toRegex()
                        .matches(it.toString()) }) // Se o regex está correto
            , last, arrayOf(
                errorIsRequiredField,
                errorPhoneNumberWithoutCityCode,
                errorInvalidPhoneNumber
            )
        )
    }

    private fun removeCountryCode(number: String): String {
        return number.replace("""\+55 ?""".toRegex(), "")
    }

    private fun validateDDDPhoneBrazil(number: String): Boolean {
        // A space right after a two-digit area code, optionally in parentheses and after any +55,
        // is taken as a separator, so the number counts as having a DDD.
        if (removeCountryCode(number).matches("""\(?[1-9]{2}\)? .*""".toRegex())) {
            return true
        }

        // Without a spaced area code, a number starting with 9 needs more than 9 unmasked
        // characters and any other number more than 8; the first character is read after spaces
        // are removed, but the length comes from the original text.
        return number.replace(" ", "").run {
            Mask.unmask(number).length > if (substring(0, 1) == "9") {
                9
            } else 8
        }
    }
}
