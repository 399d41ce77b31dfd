/*
 * Collects a new client's name, surname, optional document, birth date, email, phone, gender and
 * optional company data, checks it, and passes a RegisterClientBody to RegisterPresenter. onCreate
 * shapes the form from StoreConfig flags, and isValid and sendRegisterClient read the same flags
 * again, so one setting decides what is shown, checked and sent. The save button runs isValid and
 * then sendRegisterClient, which shows a loading dialog before calling the presenter. The
 * presenter answers through the View callbacks: dismiss the dialog, show an error, open
 * FinishRegistrationScreen or start ConfirmClientActivity, whose confirmed result is passed back
 * to this activity's caller.
 */
package br.com.mibevel.base.register.user.brazil

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.InputFilter
import android.util.Patterns
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.ScrollView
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

class RegisterClientActivity : MibevelBaseActivity(), RegisterContract.View {

    /**
     * Views are found lazily, so none of these may be read before setContentView runs in onCreate.
     */
    protected val scrollView: ScrollView by lazy { findViewById<ScrollView>(R.id.register_client_scrollview) }
    protected val name: EditText by lazy { findViewById<EditText>(R.id.name) }
    protected val lastname: EditText by lazy { findViewById<EditText>(R.id.surname) }
    /**
     * Document and phone are wrapped in FieldHelper, which supplies the isRequired, isValid and
     * rawValue used in validation and in the request body.
     */
    protected val document: FieldHelper by lazy { FieldHelper.Utils.getInstance().forDocument(findViewById<EditText>(R.id.document)) }
    protected val birthdate: EditText by lazy { findViewById<EditText>(R.id.birthdate) }
    protected val email: EditText by lazy { findViewById<EditText>(R.id.email) }
    protected val phone: FieldHelper by lazy { FieldHelper.Utils.getInstance().forPhone(findViewById<EditText>(R.id.phone)) }
    protected val genderGroup: RadioGroup by lazy { findViewById<RadioGroup>(R.id.gender) }
    private val errorTextRadioButton: TextView by lazy { findViewById<TextView>(R.id.error_radio_button) }
    protected val saveChanges: Button by lazy { findViewById<Button>(R.id.save_changes_button) }
    protected val companyInformation: CorporateProfileFieldsView by lazy { findViewById<CorporateProfileFieldsView>(R.id.register_client_company_information) }
    protected val nameSurnameContainer: LinearLayout by lazy { findViewById<LinearLayout>(R.id.name_surname_container) }
    /**
     * The gender choices are CheckBoxes inside the RadioGroup, so the group does not make them
     * exclusive; the click listeners in onCreate do that.
     */
    private val checkedMale: CheckBox by lazy { findViewById<CheckBox>(R.id.male_radio_button) }
    private val checkedFemale: CheckBox by lazy { findViewById<CheckBox>(R.id.female_radio_button) }
    private val checkedOther: CheckBox by lazy { findViewById<CheckBox>(R.id.other_radio_button) }

    /**
     * Each StoreConfig flag is read once, on first use, and keeps that value for the life of the
     * activity.
     */
    private val hasDocument: Boolean by lazy { StoreConfig.getBoolean(ConfigurationEnum.hasDocument) }
    private val gson = Gson()
    private val hasCompanyInformation: Boolean by lazy { StoreConfig.getBoolean(ConfigurationEnum.hasCompanyInfoOnProfile) }
    private val configureGender: JsonObject by lazy { StoreConfig.getJson(ConfigurationEnum.showGenders) }
    /**
     * Set from the showGenders JSON in onCreate; while it is null no default gender is checked and
     * gender is never required.
     */
    private var genderOptions: GenderOptions? = null

    /**
     * The presenter holds this activity as its view and reports back through the overridden
     * callbacks below.
     */
    private val presenter: RegisterPresenter = RegisterPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.content_register_client)
        setTitle(R.string.title_activity_register_client)
        setDisplayHomeAsUpEnabled(true)
        // FLAG_SECURE keeps the entered personal data out of screenshots and the recent-apps
        // preview.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        colorRadioButton()

        if (!hasDocument) {
            document.editText.gone()
            // With the document field hidden, focus moves from the surname straight to email so
            // keyboard navigation skips the gone field.
            lastname.nextFocusDownId = R.id.email
        } else {
            document.editText.visible()
        }

        // The document counts as required unless the configuration turns that off; isValid reads
        // this only when hasDocument is true.
        document.isRequired = !StoreConfig.getBoolean(ConfigurationEnum.disableMandatoryDocument)

        Mask.insert(birthdate, getString(R.string.mask_birthdate))
        phone.isRequired = true

        if (hasCompanyInformation) {
            companyInformation.setCNPJMask()
            companyInformation.visible()
            companyInformation.setVisibleFields()
        } else {
            companyInformation.gone()
        }

        if (resources.getBoolean(R.bool.MIBEVEL_ENABLE_NAME_LIMIT)) {
            // Limits the name to 30 characters and the surname to 150 through setMaxLength.
            name.setMaxLength(30)
            lastname.setMaxLength(150)
        }

        // Turns the showGenders configuration into GenderOptions, which gives the default gender
        // and whether one is required.
        genderOptions = gson.fromJson(configureGender, GenderOptions::class.java)

        genderOptions?.let {
            (0..genderGroup.childCount).forEach { index ->
                val child = genderGroup.getChildAt(index) as? CheckBox

                child?.apply {
                    // A child whose tag text equals the configured default gender starts out
                    // checked; children that are not CheckBoxes are skipped by the safe cast.
                    if (tag.toString() == genderOptions?.defaultGender.toString()) {
                        isChecked = true
                    }
                }
            }
        }

        genderGroup.setOnCheckedChangeListener { _, _ ->
            errorTextRadioButton.gone()
        }

        // Each gender click unchecks the other two, so these clicks leave at most one checked;
        // clicking a checked box toggles it off, leaving none.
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

        saveChanges.setOnClickListener { registerNewClient() }
    }

    /**
     * Analytics is set up and the screen name sent on every resume; onPause disposes it, so each
     * foreground period is tracked separately.
     */
    override fun onResume() {
        super.onResume()
        ExternalApis.initialize(this)
        val screenName = getString(R.string.screen_name_register_client)
        ExternalApis.sendScreen(this, screenName)
    }

    override fun onPause() {
        Methods.hideKeyboard(this, email)
        ExternalApis.dispose(this)
        super.onPause()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a confirmed ConfirmClientActivity result closes this form and forwards its data to
        // the caller; any other result leaves the user on the form.
        if (requestCode == LoginActivity.RESPONSE_CONFIRM_CLIENT && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data)
            finish()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Assigning filters replaces any input filters already on the field with this single length
     * filter.
     */
    private fun EditText.setMaxLength(length: Int) {
        filters = arrayOf<InputFilter>(InputFilter.LengthFilter(length))
    }

    /**
     * Tints the gender CheckBoxes' text by their checked state.
     */
    private fun colorRadioButton() {
        // ColorStateList uses the first matching state set, so a checked box takes the theme color
        // and any other box the unchecked color.
        val states = arrayOf(
            listOf(android.R.attr.state_checked).toIntArray(),
            listOf(-android.R.attr.state_checked).toIntArray()
        )

        val colors = listOf(
            mibevelTheme.mibevelColor.formattedColor,
            ContextCompat.getColor(context, R.color.selector_color_unchecked)
        ).toIntArray()

        val states2 = ColorStateList(states, colors)

        (0 until genderGroup.childCount).forEach { index ->
            (genderGroup.getChildAt(index) as? CheckBox)?.setTextColor(states2)
        }
    }

    /**
     * Each validator receives the running result and returns the combined value, so every field is
     * still checked after an earlier one fails; for example, an empty name gives false, and the
     * email and phone checks still run.
     */
    private fun isValid(): Boolean {
        var isValid = true

        isValid = name.validate({ it.isNotEmpty() }, isValid, R.string.error_name_not_informed)
        isValid = lastname.validate({ it.isNotEmpty() }, isValid, R.string.error_lastname_not_informed)

        val mask = FieldHelper.Utils.getLocalizedMask()

        isValid = email.validate(arrayOf<(CharSequence) -> Boolean>({ it.isNotEmpty() }, { Patterns.EMAIL_ADDRESS.matcher(it).matches() }), isValid, arrayOf(R.string.error_email_not_informed, R.string.error_invalid_email_format))

        // An empty birth date only fails when birthDateObligatory is set and the localized mask
        // does not mark birth date as true; otherwise the text must be a valid date that is not in
        // the future.
        if (mask.birthdate != true && birthdate.text.isEmpty()) {
            if (StoreConfig.getBoolean(ConfigurationEnum.birthDateObligatory)) {
                isValid = birthdate.validate(arrayOf<(CharSequence) -> Boolean>({ it.isNotEmpty() }), isValid, arrayOf(R.string.error_birthdate_not_informed))
            }
        } else {
            isValid = birthdate.validate(arrayOf<(CharSequence) -> Boolean>({ DateFieldHelper.isValidDate(it) }, { DateFieldHelper.isValidBirthDate(it) }), isValid, arrayOf(R.string.error_birthdate_format_wrong, R.string.error_birthdate_in_future))
        }

        // Phone was marked required in onCreate, so an empty phone fails here.
        isValid = phone.isValid(isValid)

        if (hasDocument) {
            isValid = document.isValid(isValid)

            if (document.isRequired) {
                document.editText.validate({ it.isNotEmpty() }, isValid, R.string.error_document_not_informed)
            }
        }

        if (hasCompanyInformation) {
            isValid = companyInformation.isValid(isValid)
        }

        // A missing gender shows the shared error text, which the gender click listeners hide
        // again on the next click.
        if (genderOptions?.required == true) {
            val genderTag = getCheckBoxTag()

            if (genderTag == null) {
                errorTextRadioButton.visible()
            }

            // A missing gender fails the form even when every other field passed.
            isValid = genderTag != null && isValid
        }

        return isValid
    }

    /**
     * The checks run in a fixed order and a later match overwrites an earlier one, so other wins
     * over male and male over female; no checked box gives null.
     */
    private fun getCheckBoxTag(): String? {
        var genderTag: String? = null

        if (checkedFemale.isChecked) {
            genderTag = checkedFemale.tag.toString()
        }

        if (checkedMale.isChecked) {
            genderTag = checkedMale.tag.toString()
        }

        if (checkedOther.isChecked) {
            genderTag = checkedOther.tag.toString()
        }

        return genderTag
    }

    private fun sendRegisterClient() {
        // Document and company data are added only under the same flags isValid used, so the body
        // holds only fields that were shown and checked.
        val registerClientBody = RegisterClientBody().apply {
            firstName = name.text.toString()
            lastName = lastname.text.toString()
            phone = this@RegisterClientActivity.phone.rawValue
            gender = getCheckBoxTag()
            // The birth date is parsed as a date-only string and sent in ISO 8601 form.
            birthDate = DateFormatter.format(context, DateFormatter.parse(birthdate.text.toString(), DateFormatter.InputFormat.DATE_ONLY), DateFormatter.Type.ISO8601)
            setEmail(this@RegisterClientActivity.email.text.toString())

            if (hasDocument) {
                setDocument(this@RegisterClientActivity.document.rawValue)
            }

            if (hasCompanyInformation) {
                companyInformation.fillClientData(this)
            }
        }

        // The loading dialog stays up until the presenter calls dismissDialog.
        showLoadingDialog()
        registerClient(registerClientBody)
    }

    private fun registerNewClient() {
        if (isValid()) {
            sendRegisterClient()
        }
    }

    private fun registerClient(request: RegisterClientBody) {
        presenter.registerClient(request)
    }

    override fun redirectToFinishRegistration() {
        val intent = Intent(applicationContext, FinishRegistrationScreen::class.java)
        // CLEAR_TASK with NEW_TASK opens the finish screen in a fresh task, removing this form and
        // the activities below it from the back stack.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        finish()
    }

    override fun startConfirmClientActivity(result: ClientData) {
        val intent = Intent(applicationContext, ConfirmClientActivity::class.java).apply {
            // The client data is sent as a JSON extra under clientData, and the request code
            // matches the check in onActivityResult.
            putJsonExtra<ClientData>("clientData", result)
        }

        startActivityForResult(intent, LoginActivity.RESPONSE_CONFIRM_CLIENT)
    }

    /**
     * Called by the presenter to close the loading dialog opened in sendRegisterClient.
     */
    override fun dismissDialog() {
        dismissLoadingDialog()
    }

    /**
     * Shows an error the presenter reports, using the base activity's error display.
     */
    override fun showMibevelError(error: MibevelError) {
        showError(error)
    }

}
