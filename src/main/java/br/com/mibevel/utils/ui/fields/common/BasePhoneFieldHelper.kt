/*
 * Adds the platform's as-you-type formatter for the country and a second check that the text
 * converts to E.164 for that country; rawValue drops the formatting through Mask.unmask.
 */
package br.com.mibevel.utils.ui.fields.common

import android.telephony.PhoneNumberFormattingTextWatcher
import android.telephony.PhoneNumberUtils
import android.text.InputType
import android.widget.EditText
import br.com.mibevel.utils.ui.R
import br.com.mibevel.utils.ui.extensions.getLayoutHint
import br.com.mibevel.utils.ui.helper.Mask

/**
 * A phone number of the given country (ISO code, e.g. "MX"), formatted as it is typed and checked
 * against the country's numbering plan.
 */
open class BasePhoneFieldHelper(field: EditText, hint: String?, private val countryCode: String) : BaseFieldHelper(field, hint) {
    /**
     * Keeps the hint the field or its layout already has.
     */
    constructor(field: EditText, countryCode: String) : this(field, field.getLayoutHint()?.toString(), countryCode)

    var errorInvalidPhoneNumber = getString(R.string.error_invalid_phone)

    init {
        // Replaces the base message before any check runs, so the empty check shows this text.
        errorIsRequiredField = getString(R.string.error_phone_not_informed)
        field.inputType = InputType.TYPE_CLASS_PHONE
        field.addTextChangedListener(PhoneNumberFormattingTextWatcher(countryCode))
    }

    override var rawValue: String?
        get() = Mask.unmask(editText.text.toString())
        set(value) = editText.setText(value)

    override fun getValidateConditions(): Array<(CharSequence) -> Boolean> = super.getValidateConditions() +
            arrayOf<(CharSequence) -> Boolean>({ PhoneNumberUtils.formatNumberToE164(it.toString(), countryCode) != null })

    /**
     * Index 1 pairs with the E.164 check at index 1 of the conditions.
     */
    override fun getValidateErrors(): Array<String> = super.getValidateErrors() + arrayOf(errorInvalidPhoneNumber)
}
