package br.com.mibevel.utils.ui.fields

import android.widget.EditText
import androidx.core.widget.doAfterTextChanged
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.fields.brazil.FieldHelperUtilsBrazil
import br.com.mibevel.utils.ui.fields.chile.FieldHelperUtilsChile
import br.com.mibevel.utils.ui.fields.equador.FieldHelperUtilsEquador
import br.com.mibevel.utils.ui.fields.mexico.FieldHelperUtilsMexico
import br.com.mibevel.utils.ui.helper.LocaleHelper
import java.util.Locale

/**
 * A form field with its mask and checks: rawValue is its value without the mask, isValid shows the
 * first failed check as the field's error.
 */
abstract class FieldHelper(protected val field: EditText) {
    val editText: EditText
        get() = this.field

    var isRequired = false
        set(value) {
            field = value
            markRequired()
        }

    /**
     * Leaves the " *" that marks a required field out of its hint.
     */
    var hideRequiredMark = false
        set(value) {
            field = value
            markRequired()
        }

    private fun markRequired() {
        val hint = editText.hint?.toString()?.removeSuffix(" *") ?: return
        editText.hint = if (isRequired && !hideRequiredMark) "$hint *" else hint
    }

    abstract var rawValue: String?

    /**
     * The result of the fields checked before (last) and this field's; an optional field left
     * empty passes.
     */
    abstract fun isValid(last: Boolean): Boolean

    /**
     * Whether the text is whole (a mask field's mask is filled); checked before errors are shown.
     */
    open val isComplete: Boolean
        get() = true

    /**
     * Runs the listener each time the text changes into a whole or an empty one.
     */
    fun setOnCompleteListener(listener: () -> Unit) {
        var last: String? = null
        field.doAfterTextChanged {
            val text = it.toString()
            if (text != last) {
                last = text
                if (text.isEmpty() || isComplete) listener()
            }
        }
    }

    /**
     * Makes the postal code, phone and document fields of one country.
     */
    abstract class Utils {
        abstract fun forPostalCode(code: EditText): FieldHelper

        abstract fun forPhone(phone: EditText): FieldHelper

        abstract fun forDocument(document: EditText): FieldHelper

        /**
         * The masks of a country's fields ('#' takes one character); null where the country has
         * none. birthdate: the birth date is required.
         */
        class LocalizedMask(val document: String?, val phoneNumber: String?, val postalCode: String?, val birthdate: Boolean? = null)

        companion object {
            /**
             * The fields of the locale's country; the store's country (StorePreferencesData
             * CountryCode) by default, Brazil's for any country without its own.
             */
            @JvmStatic
            @JvmOverloads
            fun getInstance(locale: Locale = Locale("", storeCountry())): Utils = when (locale.country) {
                FieldHelperUtilsChile.COUNTRY -> FieldHelperUtilsChile.instance
                FieldHelperUtilsEquador.COUNTRY -> FieldHelperUtilsEquador.instance
                FieldHelperUtilsMexico.COUNTRY -> FieldHelperUtilsMexico.instance
                else -> FieldHelperUtilsBrazil.instance
            }

            /**
             * The masks of the store's country.
             */
            @JvmStatic
            fun getLocalizedMask(): LocalizedMask = when (storeCountry()) {
                FieldHelperUtilsChile.COUNTRY -> LocalizedMask("##.###.###-#", "# #### ####", "#######")
                FieldHelperUtilsEquador.COUNTRY -> LocalizedMask("##########", null, "######")
                FieldHelperUtilsMexico.COUNTRY -> LocalizedMask("#############", null, "#####")
                else -> LocalizedMask("###.###.###-##", null, "#####-###")
            }

            /**
             * The two-letter code of the store's country, from its three-letter CountryCode.
             */
            private fun storeCountry(): String {
                val code = StoreConfig.getStorePreferenceData()?.countryCode
                return Locale.getISOCountries().firstOrNull { Locale("", it).isO3Country == code } ?: LocaleHelper.get().country
            }
        }
    }
}
