/*
 * Collects a new client's name, surname, optional RUT document, birthdate, email, phone and
 * gender, checks them, and sends them to the client service to register the client. onCreate
 * builds the form from StoreConfig settings: whether the document is shown and required, and the
 * gender options JSON. The save button runs registerNewClient, which calls isValid and, only when
 * it passes, sendRegisterClient. A successful reply opens ConfirmClientActivity for a result, and
 * onActivityResult hands an OK result from it back to this screen's caller. The three gender check
 * boxes are made mutually exclusive by their click listeners, and getCheckBoxTag reads the chosen
 * box both for validation and for the request body.
 */
package br.com.mibevel.base.register.user.chile

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.InputFilter
import android.util.Patterns
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView

import androidx.core.content.ContextCompat

import br.com.mibevel.base.ConfirmClientActivity
import br.com.mibevel.base.LoginActivity
import br.com.mibevel.base.R
import br.com.mibevel.base.utils.Methods
import br.com.mibevel.clientpresenter.ClientCallback
import br.com.mibevel.clientpresenter.ClientService
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.enumeration.GenderOptions
import br.com.mibevel.provider.model.ClientData
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.RegisterClientBody
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.putJsonExtra
import br.com.mibevel.utils.ui.extensions.validate
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.fields.FieldHelper
import br.com.mibevel.utils.ui.formatter.DateFormatter
import br.com.mibevel.utils.ui.helper.DateFieldHelper
import br.com.mibevel.utils.ui.helper.Mask

import com.google.gson.Gson

class RegisterClientChileActivity : MibevelBaseActivity() {

    private val name by lazy { findViewById<EditText>(R.id.name) }
    private val lastname by lazy { findViewById<EditText>(R.id.surname) }
    /**
     * Wrapped by FieldHelper, so isRequired, isValid and the rawValue put in the request come from
     * the helper rather than from the bare EditText.
     */
    private val document by lazy { FieldHelper.Utils.getInstance().forDocument(findViewById(R.id.document)) }
    private val birthdate by lazy { findViewById<EditText>(R.id.birthdate) }
    private val email by lazy { findViewById<EditText>(R.id.email) }
    private val phone by lazy { FieldHelper.Utils.getInstance().forPhone(findViewById(R.id.phone)) }

    private val genderGroup by lazy { findViewById<RadioGroup>(R.id.gender) }
    private val errorTextRadioButton by lazy { findViewById<TextView>(R.id.error_radio_button) }
    private val saveChanges by lazy { findViewById<Button>(R.id.save_changes_button) }
    private val nameSurnameContainer by lazy { findViewById<LinearLayout>(R.id.name_surname_container) }
    private val checkedMale by lazy { findViewById<CheckBox>(R.id.male_radio_button) }
    private val checkedFemale by lazy { findViewById<CheckBox>(R.id.female_radio_button) }
    private val checkedOther by lazy { findViewById<CheckBox>(R.id.other_radio_button) }

    /**
     * Read once from StoreConfig; it decides whether the document field is shown, validated and
     * sent.
     */
    private val hasDocument: Boolean by lazy {
        StoreConfig.getBoolean(ConfigurationEnum.hasDocument)
    }

    private val gson = Gson()
    /**
     * Stays null until onCreate parses configureGender; the null-safe reads then treat the gender
     * as neither preselected nor required.
     */
    private var genderOptions: GenderOptions? = null
    private val configureGender by lazy {
        StoreConfig.getJson(ConfigurationEnum.showGenders)
    }

    /**
     * Sent as documentType on every request, even when no document value is sent.
     */
    private val DOCUMENT_TYPE = "rutCHL"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.content_register_client_chile)
        setTitle(R.string.title_activity_register_client)
        setDisplayHomeAsUpEnabled(true)
        colorRadioButton()

        if (!hasDocument) {
            document.editText.gone()
            // With the document field hidden, the keyboard's next action from the surname moves
            // straight to email instead of to the hidden field.
            lastname.nextFocusDownId = R.id.email
        } else {
            document.editText.visible()
        }

        // The document counts as required unless the configuration turns that off, but isValid
        // only looks at it when hasDocument is true.
        document.isRequired = !StoreConfig.getBoolean(ConfigurationEnum.disableMandatoryDocument)

        val stringBirthdate = getString(R.string.mask_birthdate)

        // The birthdate is typed through this mask, and DateFieldHelper.formatMask later turns the
        // masked text into a date for checking and sending.
        Mask.insert(birthdate, stringBirthdate)

        phone.isRequired = true

        // Caps the name at 30 and the surname at 150 characters; setMaxLength replaces the whole
        // filter array on each field.
        if (resources.getBoolean(R.bool.MIBEVEL_ENABLE_NAME_LIMIT)) {
            setMaxLength(name, 30)
            setMaxLength(lastname, 150)
        }

        genderOptions = gson.fromJson(configureGender, GenderOptions::class.java)
        // Preselects the configured default when required is set at all, true or false, by
        // checking any box whose tag string equals defaultGender's string.
        if (genderOptions?.required != null) {
            for (positionCheckbox in 0..genderGroup.childCount) {
                val checkBox: View? = genderGroup.getChildAt(positionCheckbox)

                if (checkBox is CheckBox) {
                    if (checkBox.tag.toString() == genderOptions?.defaultGender.toString()) {
                        checkBox.isChecked = true
                    }
                }
            }
        }

        genderGroup.setOnCheckedChangeListener { _, _ ->
            errorTextRadioButton.gone()
        }

        // Check boxes inside a RadioGroup are not exclusive on their own, so each click clears the
        // other two boxes and hides the gender error.
        checkedFemale.setOnClickListener {
            errorTextRadioButton.gone()
            checkedOther.isChecked = false
            checkedMale.isChecked = false
        }

        checkedMale.setOnClickListener {
            errorTextRadioButton.gone()
            checkedOther.isChecked = false
            checkedFemale.isChecked = false
        }

        checkedOther.setOnClickListener {
            errorTextRadioButton.gone()
            checkedFemale.isChecked = false
            checkedMale.isChecked = false
        }

        saveChanges.setOnClickListener {
            registerNewClient()
        }
    }

    override fun onResume() {
        super.onResume()
        // Initialized on every resume and disposed in onPause, so the external APIs are only live
        // while the screen is in front.
        ExternalApis.initialize(this)
        ExternalApis.sendScreen(this, getString(R.string.screen_name_register_client))
    }

    override fun onPause() {
        // The email field is used only as the view whose window the keyboard is hidden from.
        Methods.hideKeyboard(this, email)
        ExternalApis.dispose(this)
        super.onPause()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only an OK result from the confirm screen is passed on to the caller, together with its
        // data, before this screen closes; every other result goes to the default handling.
        if (requestCode == LoginActivity.RESPONSE_CONFIRM_CLIENT && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data)
            finish()
            return
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun setMaxLength(edit: EditText, length: Int) {
        edit.filters = arrayOf(InputFilter.LengthFilter(length))
    }

    /**
     * Gives each gender box a text color that follows its checked state: the theme color when
     * checked and the unchecked resource color otherwise.
     */
    private fun colorRadioButton() {
        val states = arrayOf(
                intArrayOf(android.R.attr.state_checked),
                intArrayOf(-android.R.attr.state_checked)
        )
        val colors = intArrayOf(
                mibevelTheme.mibevelColor.formattedColor,
                ContextCompat.getColor(context, R.color.selector_color_unchecked)
        )
        val colorStateList = ColorStateList(states, colors)

        for (i in 0 until genderGroup.childCount) {
            val radioButton: View? = genderGroup.getChildAt(i)

            if (radioButton is CheckBox) {
                radioButton.setTextColor(colorStateList)
            }
        }
    }

    private fun isValid(): Boolean {
        // One running flag is passed into each field check, and the value each check returns is
        // kept, so the final result depends on every check in this order.
        var condition = name.validate({ it.isNotEmpty() }, true, R.string.error_name_not_informed)

        condition = lastname.validate({ it.isNotEmpty() }, condition, R.string.error_lastname_not_informed)

        condition = email.validate(arrayOf({ it.isNotEmpty() }, { Patterns.EMAIL_ADDRESS.matcher(it).matches() }), condition, arrayOf(R.string.error_email_not_informed, R.string.error_invalid_email_format))

        condition = when {
            // When the localized mask does not mark the birthdate as true (this includes a null
            // mask), an empty birthdate leaves the flag unchanged, and only typed text is checked
            // for a valid, non-future date. Otherwise the same three checks run even on an empty
            // field.
            FieldHelper.Utils.getLocalizedMask()?.birthdate != true -> {
                if (birthdate.text.isEmpty()) condition
                else birthdate.validate(arrayOf({ it.isNotEmpty() }, { DateFieldHelper.isValidDate(DateFieldHelper.formatMask(it)) }, { DateFieldHelper.isValidBirthDate(DateFieldHelper.formatMask(it)) }), condition, arrayOf(R.string.error_birthdate_not_informed, R.string.error_birthdate_format_wrong, R.string.error_birthdate_in_future))
            }
            else -> {
                birthdate.validate(arrayOf({ it.isNotEmpty() }, { DateFieldHelper.isValidDate(DateFieldHelper.formatMask(it)) }, { DateFieldHelper.isValidBirthDate(DateFieldHelper.formatMask(it)) }), condition, arrayOf(R.string.error_birthdate_not_informed, R.string.error_birthdate_format_wrong, R.string.error_birthdate_in_future))
            }
        }

        condition = phone.isValid(condition)

        if (hasDocument) {
            condition = document.isValid(condition)
            if (document.isRequired) {
                document.editText.validate({ it.isNotEmpty() }, condition, R.string.error_rut_not_informed)
            }
        }

        // Gender is enforced only when required is exactly true. If no box is checked, the error
        // text is shown and the result becomes false whatever the other fields gave.
        if (genderOptions?.required == true) {
            val gendersTag = getCheckBoxTag()
            if (gendersTag == null) {
                errorTextRadioButton.visible()
            }
            condition = gendersTag != null && condition
        }

        return condition
    }

    // The last checked box in the order female, male, other wins
    private fun getCheckBoxTag(): String? {
        var gendersTag: String? = null
        if (checkedFemale.isChecked) {
            gendersTag = checkedFemale.tag.toString()
        }
        if (checkedMale.isChecked) {
            gendersTag = checkedMale.tag.toString()
        }
        if (checkedOther.isChecked) {
            gendersTag = checkedOther.tag.toString()
        }
        return gendersTag
    }

    private fun sendRegisterClient() {
        val data = RegisterClientBody()
        // This local copy of the typed text shadows the birthdate field for the rest of the
        // method.
        val birthdate = birthdate.text.toString()

        data.apply {
            firstName = this@RegisterClientChileActivity.name.text.toString()
            lastName = lastname.text.toString()
            phone = this@RegisterClientChileActivity.phone.rawValue
            gender = getCheckBoxTag()
            documentType = DOCUMENT_TYPE
            // The masked text goes through formatMask, is parsed as a date-only value, and is sent
            // in ISO8601 form.
            this.birthDate = DateFormatter.format(this@RegisterClientChileActivity.context, DateFormatter.parse(DateFieldHelper.formatMask(birthdate).toString(), DateFormatter.InputFormat.DATE_ONLY), DateFormatter.Type.ISO8601)
            this.email = this@RegisterClientChileActivity.email.text.toString()
        }

        // The document is sent only when its field is shown, which matches when isValid checks it.
        if (hasDocument) {
            data.document = document.rawValue
        }

        // The loading dialog covers the request and is dismissed first in both callbacks, before
        // the result is handled.
        showLoadingDialog()

        ClientService.getInstance().registerNewClient(data, object : ClientCallback.ClientReturn {
            override fun returnSuccess(result: ClientData) {
                dismissLoadingDialog()
                // On success, the registration is reported to ExternalApis before the confirmation
                // screen is opened with the returned client.
                ExternalApis.sendRegisterSuccess(result)
                startConfirmClientActivity(result)
            }

            override fun returnError(error: MibevelError) {
                dismissLoadingDialog()
                showError(error)
            }
        })
    }

    protected fun startConfirmClientActivity(clientData: ClientData) {
        val intent = Intent(applicationContext, ConfirmClientActivity::class.java)
        // The client travels as JSON under the key clientData. The request code is the one
        // onActivityResult matches to forward the confirmation.
        intent.putJsonExtra("clientData", clientData)
        startActivityForResult(intent, LoginActivity.RESPONSE_CONFIRM_CLIENT)
    }

    private fun registerNewClient() {
        // Nothing is sent when validation fails; the field checks have already shown their errors.
        if (isValid()) {
            sendRegisterClient()
        }
    }
}
