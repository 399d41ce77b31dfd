/*
 * Collects, checks and submits a new client's registration data for Ecuador. onCreate binds the
 * views, input masks, gender checkboxes and document-type spinner, and the save button runs
 * isValid and only on success sendRegisterClient. sendRegisterClient builds a RegisterClientBody,
 * sends it through ClientService, and on success opens ConfirmClientActivity for a result. When
 * that activity answers RESULT_OK under RESPONSE_CONFIRM_CLIENT, this screen passes the data on as
 * its own result and finishes. genderOptions (set in onCreate, read in isValid) and textWatcher
 * (the document field's current mask, replaced by the spinner handler) are the mutable state
 * shared between methods.
 */
package br.com.mibevel.base.register.user.ecuador

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.Patterns
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.forEach

import br.com.mibevel.base.ConfirmClientActivity
import br.com.mibevel.base.LoginActivity
import br.com.mibevel.base.R
import br.com.mibevel.base.utils.Methods
import br.com.mibevel.base.widget.CorporateProfileFieldsView
import br.com.mibevel.base.widget.MibevelSpinner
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
import br.com.mibevel.utils.ui.widget.MibevelEditText

import com.google.gson.Gson
import com.google.gson.JsonObject

import java.util.Locale

open class RegisterClientEcuadorActivity : MibevelBaseActivity() {

    protected val name: EditText by lazy { findViewById<EditText>(R.id.name) }
    private val lastname: EditText by lazy { findViewById<EditText>(R.id.surname) }
    protected val document: MibevelEditText by lazy { findViewById<MibevelEditText>(R.id.document_number) }
    private val birthdate: EditText by lazy { findViewById<EditText>(R.id.birthdate) }
    protected val email: EditText by lazy { findViewById<EditText>(R.id.email) }
    /**
     * The phone field is wrapped in a FieldHelper for an Ecuadorian locale; its rawValue is what
     * goes into the request, and its isValid takes part in the validation chain.
     */
    protected val phone: FieldHelper by lazy { FieldHelper.Utils.getInstance(Locale("es-EC", "EC")).forPhone(findViewById<View>(R.id.phone) as EditText) }
    /**
     * Filled from the showGenders store configuration in onCreate; it stays null when parsing
     * yields nothing, which turns off both the default selection and the required-gender check.
     */
    private var genderOptions: GenderOptions? = null
    private val errorTextRadioButton: TextView by lazy { findViewById<TextView>(R.id.error_radio_button) }
    private val checkedMale: CheckBox by lazy { findViewById<CheckBox>(R.id.male_radio_button) }
    private val checkedFemale: CheckBox by lazy { findViewById<CheckBox>(R.id.female_radio_button) }
    private val checkedOther: CheckBox by lazy { findViewById<CheckBox>(R.id.other_radio_button) }
    private val gson = Gson()
    private val configureGender: JsonObject? by lazy { StoreConfig.getJson(ConfigurationEnum.showGenders) }
    private val genderGroup: RadioGroup by lazy { findViewById<RadioGroup>(R.id.gender) }
    /**
     * Holds the mask watcher now attached to the document field, so the spinner handler can detach
     * it before adding a new one; without that, masks from earlier choices would pile up.
     */
    private var textWatcher: TextWatcher? = null
    private val saveChanges: Button by lazy { findViewById<Button>(R.id.save_changes_button) }
    private val companyInformation: CorporateProfileFieldsView by lazy { findViewById<CorporateProfileFieldsView>(R.id.register_client_company_information) }
    private val documentSpinner: MibevelSpinner by lazy { findViewById<MibevelSpinner>(R.id.client_document) }

    companion object {
        /**
         * The passport key and label are the same string, so dictionary["Pasaporte"] gives
         * "Pasaporte", while dictionary["Cédula"] gives "cedulaECU" and dictionary["cedulaECU"]
         * gives "Cédula".
         */
        const val passaportLowCase = "Pasaporte"
        const val passport = "Pasaporte"
        const val cedulaLowCase = "Cédula"
        const val cedula = "cedulaECU"
        // Maps document type keys to their display labels and back
        val dictionary = mapOf(
                cedula to cedulaLowCase,
                passport to passaportLowCase,
                cedulaLowCase to cedula,
                passaportLowCase to passport
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.content_register_client_ecuador)
        setTitle(R.string.title_activity_register_client)
        setDisplayHomeAsUpEnabled(true)
        // FLAG_SECURE keeps the window content out of screenshots and screen recordings.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        colorRadioButton()

        companyInformation.visible()
        companyInformation.setHintEcuadorEnterprise()
        // The spinner shows the display labels; the chosen label is mapped back through dictionary
        // to the key sent as documentType.
        val list = listOf(
                dictionary[cedula],
                dictionary[passport])
        documentSpinner.setList(list)

        Mask.insert(birthdate, getString(R.string.mask_birthdate))
        phone.isRequired = true

        // When the build flag is on, each field's filters are replaced by a single length limit:
        // 30 characters for the first name, 150 for the last name.
        if (resources.getBoolean(R.bool.MIBEVEL_ENABLE_NAME_LIMIT)) {
            name.setMaxLength(30)
            lastname.setMaxLength(150)
        }

        // Gson returns null here when the configuration has no showGenders entry.
        genderOptions = gson.fromJson<GenderOptions>(configureGender, GenderOptions::class.java)

        if (genderOptions != null) {
            // The range includes childCount itself; getChildAt gives null for that index, and the
            // safe cast skips it along with any child that is not a CheckBox.
            for (i in 0..(genderGroup.childCount)) {
                val checkBox = genderGroup.getChildAt(i) as? CheckBox ?: continue
                val tag = checkBox.tag.toString()

                // The tag is compared with the default's string form, so a box is ticked only when
                // its layout tag spells the configured default exactly.
                if (tag == genderOptions?.defaultGender.toString()) {
                    checkBox.isChecked = true
                }
            }
        }

        genderGroup.setOnCheckedChangeListener { radioGroup, i -> errorTextRadioButton.gone() }

        // The options are CheckBoxes, which a RadioGroup does not make exclusive, so each click
        // handler unticks the other two to keep one choice at most and hides the gender error.
        checkedFemale.setOnClickListener { view ->
            errorTextRadioButton.gone()
            checkedOther.isChecked = false
            checkedMale.isChecked = false
        }

        checkedMale.setOnClickListener { view ->
            errorTextRadioButton.gone()
            checkedOther.isChecked = false
            checkedFemale.isChecked = false
        }

        checkedOther.setOnClickListener { view ->
            errorTextRadioButton.gone()
            checkedFemale.isChecked = false
            checkedMale.isChecked = false
        }


        // Changing the document type clears the field and swaps the input type and mask; choosing
        // "Cédula" gives numeric input with cedula_mask, and "Pasaporte" gives text input with
        // passport_mask.
        documentSpinner.setOnItemClickListener { pview, _, pi, _ ->
            when (pview.getItemAtPosition(pi)) {
                dictionary[cedula] -> {
                    document.inputType = InputType.TYPE_CLASS_NUMBER
                    // In this branch the text is cleared before the old watcher is removed, so the
                    // old mask still sees the clear; the passport branch removes it first.
                    document.text?.clear()
                    document.removeTextChangedListener(textWatcher)
                    textWatcher = Mask.create(context.getString(R.string.cedula_mask), document)
                    document.addTextChangedListener(textWatcher)
                }
                dictionary[passport] -> {
                    document.inputType = InputType.TYPE_CLASS_TEXT
                    document.removeTextChangedListener(textWatcher)
                    document.text?.clear()
                    textWatcher = Mask.create(context.getString(R.string.passport_mask), document)
                    document.addTextChangedListener(textWatcher)
                }
            }
        }

        saveChanges.setOnClickListener { registerNewClient() }
    }

    override fun onResume() {
        super.onResume()
        // Initialised here and disposed in onPause, so the screen-view event is sent each time the
        // screen comes back to the front.
        ExternalApis.initialize(this)
        ExternalApis.sendScreen(this, getString(R.string.screen_name_register_client))
    }

    override fun onPause() {
        Methods.hideKeyboard(this, email)
        ExternalApis.dispose(this)
        super.onPause()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The confirmation screen's successful result, with its data, is handed on to whoever
        // opened this screen.
        if (requestCode == LoginActivity.RESPONSE_CONFIRM_CLIENT && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data)
            finish()

        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun EditText.setMaxLength(chars: Int) {
        // Replaces every existing input filter with a single LengthFilter.
        filters = Array(1) { InputFilter.LengthFilter(chars) }
    }

    /**
     * Checked options take the theme color and unchecked ones take selector_color_unchecked; only
     * CheckBox children of the group get the colors.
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
        val myList = ColorStateList(states, colors)

        genderGroup.forEach {
            if(it is CheckBox){
                it.setTextColor(myList)
            }
        }
    }

    /**
     * The running result goes into each validate call and is replaced by what that call returns,
     * so later fields are still checked after an earlier one fails.
     */
    private fun isValid(): Boolean {
        var isValid = documentSpinner.validate(R.string.error_selected_document)
        isValid = name.validate({ it.isNotEmpty() }, isValid, R.string.error_name_not_informed)
        isValid = lastname.validate({ it.isNotEmpty() }, isValid, R.string.error_lastname_not_informed)
        isValid = email.validate(arrayOf(
                { it: CharSequence -> it.isNotEmpty() },
                { it: CharSequence -> Patterns.EMAIL_ADDRESS.matcher(it).matches() }),
                isValid,
                arrayOf(R.string.error_email_not_informed, R.string.error_invalid_email_format))

        // The birthdate is required when the localized mask asks for it; otherwise it is checked
        // only if something was typed, and an empty field leaves the result unchanged.
        isValid = if (FieldHelper.Utils.getLocalizedMask().birthdate == true) {
            birthdate.validate(arrayOf(
                    { it: CharSequence -> it.isNotEmpty() },
                    { it: CharSequence -> DateFieldHelper.isValidDate(it) },
                    { it: CharSequence -> DateFieldHelper.isValidBirthDate(it) }),
                    isValid, arrayOf(
                    R.string.error_birthdate_not_informed,
                    R.string.error_birthdate_format_wrong,
                    R.string.error_birthdate_in_future))
        } else {
            if (birthdate.text.isNotEmpty()) {
                birthdate.validate(arrayOf(
                        { it: CharSequence -> it.isNotEmpty() },
                        { it: CharSequence -> DateFieldHelper.isValidDate(it) },
                        { it: CharSequence -> DateFieldHelper.isValidBirthDate(it) }),
                        isValid, arrayOf(
                        R.string.error_birthdate_not_informed,
                        R.string.error_birthdate_format_wrong,
                        R.string.error_birthdate_in_future))
            } else isValid
        }

        isValid = phone.isValid(isValid)

        // The text length includes any characters the mask adds; for example, 14 characters fail
        // under "Cédula" (limit 13) and 10 fail under "Pasaporte" (limit 9).
        if (document.text?.isNotEmpty() == true) {

            val currentDocument = dictionary[documentSpinner.text.toString()]

            if (currentDocument == "cedulaECU") {
                if (document.text.toString().length > 13) {
                    document.error = context.getString(R.string.generic_invalid_field)
                    isValid = false
                }
            } else if (currentDocument == "Pasaporte") {
                if (document.text.toString().length > 9) {
                    document.error = context.getString(R.string.generic_invalid_field)
                    isValid = false
                }
            }

        } else {
            // An empty document always fails, whichever type is chosen.
            document.error = context.getString(R.string.generic_error_hint)
            isValid = false
        }


        // Company fields are checked with the Ecuador rules only when the company option is
        // ticked.
        if (companyInformation.isCompanyChecked) {
            isValid = companyInformation.isValidEcuador(isValid)
        }

        // Gender is enforced only when the configuration marks it required; with nothing ticked
        // the error label is shown and the result turns false.
        if (this.genderOptions?.required != null && this.genderOptions?.required == true) {
            val checked = getCheckBoxTag()

            if (checked == null) {
                errorTextRadioButton.visible()
            }
            isValid = checked != null && isValid
        }

        return isValid
    }

    /**
     * Gives the tag of the ticked gender box, or null when none is ticked; if more than one were
     * ticked, Other would beat Male and Male would beat Female, since later checks overwrite
     * earlier ones.
     */
    private fun getCheckBoxTag(): String? {

        var value: String? = null

        if (checkedFemale.isChecked) {
            value = checkedFemale.tag.toString()
        }

        if (checkedMale.isChecked) {
            value = checkedMale.tag.toString()
        }

        if (checkedOther.isChecked) {
            value = checkedOther.tag.toString()
        }

        return value
    }

    private fun sendRegisterClient() {
        val body = RegisterClientBody()
        body.firstName = name.text.toString()
        body.lastName = lastname.text.toString()
        body.phone = phone.rawValue
        body.gender = getCheckBoxTag()
        // The typed birthdate is parsed as date-only input and re-encoded in ISO 8601 for the
        // request.
        body.birthDate = DateFormatter.format(context, DateFormatter.parse(birthdate.text.toString(), DateFormatter.InputFormat.DATE_ONLY), DateFormatter.Type.ISO8601)
        body.email = email.text?.toString()
        body.document = document.text?.toString()
        // The spinner label is turned into the request key here; for example, "Cédula" becomes
        // "cedulaECU".
        body.documentType = dictionary[documentSpinner.text.toString()]

        if (companyInformation.isCompanyChecked) {
            companyInformation.fillClientData(body)
        }

        // The loading dialog is dismissed in both the success and the error callbacks.
        showLoadingDialog()

        ClientService.getInstance().registerNewClient(body, object : ClientCallback.ClientReturn {
            override fun returnSuccess(praData: ClientData) {
                dismissLoadingDialog()
                ExternalApis.sendRegisterSuccess(praData)
                startConfirmClientActivity(praData)
            }

            override fun returnError(praMibevelError: MibevelError) {
                dismissLoadingDialog()
                showError(praMibevelError)
            }
        })
    }

    private fun registerNewClient() {
        // Nothing is sent unless every check in isValid passes.
        if (isValid()) {
            sendRegisterClient()
        }
    }

    /**
     * Open so that subclasses can send a successful registration somewhere else; the request code
     * matches the one onActivityResult checks.
     */
    protected open fun startConfirmClientActivity(clientData: ClientData) {
        val intent = Intent(applicationContext, ConfirmClientActivity::class.java)
        intent.putJsonExtra("clientData", clientData)
        startActivityForResult(intent, LoginActivity.RESPONSE_CONFIRM_CLIENT)
    }
}
