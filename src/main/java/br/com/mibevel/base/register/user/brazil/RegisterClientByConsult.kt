/*
 * Screen where a new client enters name, surname, birth date, email, phone, gender and, under two
 * store flags, company fields, and then sends them for registration. onCreate sets up masks,
 * length limits, field visibility, the default gender and listeners. The save button runs isValid,
 * then sendRegisterClient builds a RegisterClientBody, shows a loading dialog and passes the body
 * as a map to RegisterPresenter. The presenter answers through the RegisterContract.View
 * overrides: it finishes the flow, opens client confirmation, dismisses the dialog or shows an
 * error. The company section is shown and validated under the same condition,
 * hasCompanyInformation or isLoginFlowByEmailQuery.
 */
package br.com.mibevel.base.register.user.brazil

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.InputFilter
import android.util.Patterns
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView

import androidx.core.content.ContextCompat

import br.com.mibevel.base.ConfirmClientActivity
import br.com.mibevel.base.LoginActivity
import br.com.mibevel.base.R
import br.com.mibevel.base.utils.Methods
import br.com.mibevel.base.widget.CorporateProfileFieldsView
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.enumeration.GenderOptions
import br.com.mibevel.provider.model.ClientData
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.RegisterClientBody
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.base.ClientUtils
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
import com.google.gson.JsonObject

class RegisterClientByConsult : MibevelBaseActivity(),
    RegisterContract.View {
    /**
     * Views are looked up lazily on first access, so none of them may be touched before
     * setContentView in onCreate.
     */
    protected val name by lazy { findViewById<EditText>(R.id.name) }
    protected val lastname by lazy { findViewById<EditText>(R.id.surname) }
    protected val birthdate by lazy { findViewById<EditText>(R.id.birthdate) }
    protected val email by lazy { findViewById<EditText>(R.id.email) }
    /**
     * The phone field is wrapped by FieldHelper, which supplies the isRequired flag, isValid and
     * the rawValue sent in the request.
     */
    protected val phone by lazy { FieldHelper.Utils.getInstance().forPhone(findViewById(R.id.phone)) }
    protected val genderGroup by lazy { findViewById<RadioGroup>(R.id.gender) }
    private val errorTextRadioButton by lazy { findViewById<TextView>(R.id.error_radio_button) }
    protected val saveChanges by lazy { findViewById<Button>(R.id.save_changes_button) }
    protected val companyInformation by lazy { findViewById<CorporateProfileFieldsView>(R.id.register_client_company_information) }
    private val checkedMale by lazy { findViewById<CheckBox>(R.id.male_radio_button) }
    private val checkedFemale by lazy { findViewById<CheckBox>(R.id.female_radio_button) }
    private val checkedOther by lazy { findViewById<CheckBox>(R.id.other_radio_button) }
    private val gson = Gson()
    private var genderOptions: GenderOptions? = null
    /**
     * Store flags are read from StoreConfig once, on first access, and keep that value for the
     * life of the activity.
     */
    private val hasCompanyInformation: Boolean by lazy {
       StoreConfig.getBoolean(ConfigurationEnum.hasCompanyInfoOnProfile)
    }
    /**
     * Raw gender settings; onCreate parses them into genderOptions, which then controls the
     * default selection and whether a gender is required.
     */
    private val configureGender: JsonObject by lazy { StoreConfig.getJson(ConfigurationEnum.showGenders) }
    private val isLoginFlowByEmailQuery: Boolean by lazy {
        StoreConfig.getBoolean(ConfigurationEnum.setLoginFlowByEmailQuery)
    }

    /**
     * Built when the activity is constructed, with this activity as the view it calls back.
     */
    private val presenter = RegisterPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.content_register_consult_client)
        setTitle(R.string.title_activity_register_client)
        setDisplayHomeAsUpEnabled(true)

        // FLAG_SECURE keeps the window's contents out of screenshots and off non-secure displays.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE)

        colorRadioButton()
        Mask.insert(birthdate, getString(R.string.mask_birthdate))
        phone.isRequired = true

        // Hidden only when both flags are false; otherwise the CNPJ mask and the visible subfields
        // are set up.
        if (!hasCompanyInformation && !isLoginFlowByEmailQuery) {
            companyInformation.gone()
        } else {
            companyInformation.setCNPJMask()
            companyInformation.visible()
            companyInformation.setVisibleFields()
        }

        // The length limits apply only when this resource flag is on: 30 characters for the first
        // name and 150 for the surname.
        if (resources.getBoolean(R.bool.MIBEVEL_ENABLE_NAME_LIMIT)) {
            setMaxLength(name, 30)
            setMaxLength(lastname, 150)
        }

        // A CheckBox whose tag text equals defaultGender's text starts checked; if parsing gives
        // null, none is pre-checked.
        genderOptions = gson.fromJson(configureGender, GenderOptions::class.java)
        if (genderOptions != null) {
            for (i in 0..genderGroup.childCount) {
                val view = genderGroup.getChildAt(i)
                if (view is CheckBox && view.tag.toString() == genderOptions?.defaultGender.toString())
                    view.isChecked = true
            }
        }

        // Any change in the group hides the gender error, and each click listener below hides it
        // as well.
        genderGroup.setOnCheckedChangeListener { _, _ -> errorTextRadioButton.gone() }

        // Each box clears the other two on click, so the three CheckBoxes act as a single choice;
        // clicking a checked box unchecks it and leaves no gender chosen.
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

    /**
     * initialize here and dispose in onPause form a pair, and the screen name is reported on each
     * resume.
     */
    override fun onResume() {
        super.onResume()
        ExternalApis.initialize(this)
        ExternalApis.sendScreen(this, getString(R.string.screen_name_register_client))
    }

    override fun onPause() {
        // The keyboard is hidden through the email field before the external APIs are disposed.
        Methods.hideKeyboard(this, email)
        ExternalApis.dispose(this)
        super.onPause()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // An OK result from ConfirmClientActivity, started with this request code, is passed up
        // with its data and this screen closes; all other results go to the base class.
        if (requestCode == LoginActivity.RESPONSE_CONFIRM_CLIENT && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data)
            finish()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun setMaxLength(edit: EditText, len: Int) {
        // Replaces all existing filters on the field with one length filter.
        edit.filters = arrayOf(InputFilter.LengthFilter(len))
    }

    private fun colorRadioButton() {
        // The first matching state wins: checked text gets the theme color, unchecked text gets
        // selector_color_unchecked.
        val states = arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf(-android.R.attr.state_checked))
        val colors = intArrayOf(mibevelTheme.mibevelColor.formattedColor, ContextCompat.getColor(context, R.color.selector_color_unchecked))

        val myList = ColorStateList(states, colors)

        for (i in 0 until genderGroup.childCount) {
            val view = genderGroup.getChildAt(i)
            // Only CheckBox children are tinted.
            if (view is CheckBox)
                view.setTextColor(myList)
        }
    }

    private fun isValid(): Boolean {
        // A running flag that starts at true is passed through each field's validate call in
        // order: name, surname, email, birth date, phone, company, gender.
        var valid: Boolean = name.validate({ it.isNotEmpty() }, true, R.string.error_name_not_informed)
        valid = lastname.validate({ it.isNotEmpty() }, valid, R.string.error_lastname_not_informed)
        valid = email.validate(
                arrayOf({ it.isNotEmpty() }, {
                    Patterns.EMAIL_ADDRESS.matcher(it).matches()
                }), valid, R.string.error_email_not_informed, R.string.error_invalid_email_format
        )

        // A null localized setting counts as false. When the setting is true, the birth date is
        // required and is checked for presence, format and a non-future date, each with its own
        // message.
        valid = if (FieldHelper.Utils.getLocalizedMask().birthdate == true) {
            birthdate.validate(
                    arrayOf(
                            {
                                it.isNotEmpty()
                            },
                            { DateFieldHelper.isValidDate(it) },
                            { DateFieldHelper.isValidBirthDate(it) }
                    ),
                    valid,
                    R.string.error_birthdate_not_informed,
                    R.string.error_birthdate_format_wrong,
                    R.string.error_birthdate_in_future
            )
        } else {
            // When the birth date is optional, an empty field leaves the flag unchanged, and a
            // filled one gets the same three checks.
            if (birthdate.text.isEmpty()) {
                valid
            } else {
                birthdate.validate(
                        arrayOf(
                                {
                                    it.isNotEmpty()
                                },
                                { DateFieldHelper.isValidDate(it) },
                                { DateFieldHelper.isValidBirthDate(it) }
                        ),
                        valid,
                        R.string.error_birthdate_not_informed,
                        R.string.error_birthdate_format_wrong,
                        R.string.error_birthdate_in_future
                )
            }
        }

        valid = phone.isValid(valid)
        // Same condition that makes the company section visible in onCreate.
        if (hasCompanyInformation || isLoginFlowByEmailQuery) {
            valid = companyInformation.isValid(valid)
        }

        // Applies only when gender settings were parsed and mark gender as required; with no box
        // checked, the error label appears and the result is false.
        genderOptions?.let {
            if (it.required) {
                val gender = getCheckBoxTag()
                if (gender == null) errorTextRadioButton.visible()

                valid = gender != null && valid
            }
        }

        return valid
    }

    /**
     * Later checks overwrite earlier ones, so if more than one box were checked, Other wins over
     * Male, which wins over Female; returns null when none is checked.
     */
    private fun getCheckBoxTag(): String? {
        var gender: String? = null

        if (checkedFemale.isChecked) gender = checkedFemale.tag.toString()
        if (checkedMale.isChecked) gender = checkedMale.tag.toString()
        if (checkedOther.isChecked) gender = checkedOther.tag.toString()

        return gender
    }

    private fun sendRegisterClient() {
        val client = RegisterClientBody().apply {
            firstName = name.text.toString()
            lastName = lastname.text.toString()
            phone = this@RegisterClientByConsult.phone.rawValue
            gender = getCheckBoxTag()
            // The masked text is parsed as a date-only value and sent in ISO 8601 format.
            birthDate = DateFormatter.format(
                    context,
                    DateFormatter.parse(birthdate.text.toString(),
                            DateFormatter.InputFormat.DATE_ONLY),
                    DateFormatter.Type.ISO8601)
            email = this@RegisterClientByConsult.email.text.toString()
        }
        // Runs even when the company section is hidden.
        companyInformation.fillClientData(client)

        // The loading dialog stays up until the presenter calls dismissDialog.
        showLoadingDialog()
        registerClient(client)
    }

    private fun registerNewClient() {
        // Invalid input sends nothing; only the field errors set during isValid are shown.
        when {
            isValid() -> sendRegisterClient()
        }
    }

    private fun registerClient(request: RegisterClientBody) {
        // The body is turned into a map before it goes to the presenter.
        val map = request.map(request)
        presenter.registerNewClientByConsultEmail(map)
    }

    override fun redirectToFinishRegistration() {
        // The email is saved before FinishRegistrationScreen opens, and the flags clear the
        // current task, so the earlier screens are removed.
        ClientUtils.saveEmail(email.text.toString())
        val intent = Intent(applicationContext, FinishRegistrationScreen::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        startActivity(intent)
        finish()
    }

    override fun startConfirmClientActivity(result: ClientData) {
        val intent = Intent(applicationContext, ConfirmClientActivity::class.java)
        // Client data goes as JSON under "clientData"; the result comes back in onActivityResult
        // with RESPONSE_CONFIRM_CLIENT.
        intent.putJsonExtra("clientData", result)
        startActivityForResult(intent, LoginActivity.RESPONSE_CONFIRM_CLIENT)
    }

    override fun dismissDialog() {
        dismissLoadingDialog()
    }

    override fun showMibevelError(error: MibevelError) {
        // Errors from the presenter go to the base activity's showError.
        showError(error)
    }
}
