/*
 * Shows a client's profile for editing, checks the edited fields and passes them to the presenter
 * to save. onCreate sets up the screen, input masks and gender listeners, then starts the
 * presenter, which answers through the View callbacks showClientData, onUpdateSuccess,
 * onUpdateImageSuccess and closeDueNotLogged. A save click runs isValid, which checks the fields
 * in a fixed chain, and only when that passes does sendUpdateClient gather the values and call
 * presenter.updateClient. The three gender checkboxes share state: a click on one clears the other
 * two.
 */
package br.com.mibevel.client.presentation.edit

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView

import androidx.core.content.ContextCompat

import br.com.mibevel.base.R
import br.com.mibevel.base.utils.ClientProfileImageHelper
import br.com.mibevel.base.widget.CorporateProfileFieldsView
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.enumeration.GenderOptions
import br.com.mibevel.provider.model.ClientData
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.validate
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.fields.FieldHelper
import br.com.mibevel.utils.ui.formatter.DateFormatter
import br.com.mibevel.utils.ui.helper.DateFieldHelper
import br.com.mibevel.utils.ui.helper.ImagePicker
import br.com.mibevel.utils.ui.helper.KeyboardHelper
import br.com.mibevel.utils.ui.helper.Mask

import com.google.gson.Gson

import java.io.File

class EditClientByConsultActivity : MibevelBaseActivity(), EditClientContract.View {
    /**
     * Built during construction with this activity as its view, so it exists before onCreate; its
     * init call is left to the end of onCreate.
     */
    protected var presenter: EditClientContract.Presenter = EditClientPresenter(this)

    private val imagePicker: ImagePicker by lazy { ImagePicker(this) }
    /**
     * These view fields look up their widgets on first access, which must come after
     * setContentView in onCreate.
     */
    protected val scrollView: ScrollView by lazy { findViewById<ScrollView>(R.id.register_client_scrollview) }
    protected val name: EditText by lazy { findViewById<EditText>(R.id.name) }
    protected val lastname: EditText by lazy { findViewById<EditText>(R.id.surname) }
    protected val birthdate: EditText by lazy { findViewById<EditText>(R.id.birthdate) }
    protected val email: EditText by lazy { findViewById<EditText>(R.id.email) }
    /**
     * Wraps the phone EditText; the number is read and written through rawValue rather than
     * through the text.
     */
    protected val phone: FieldHelper by lazy { FieldHelper.Utils.getInstance().forPhone(findViewById<EditText>(R.id.phone)) }
    protected val genderGroup: RadioGroup by lazy { findViewById<RadioGroup>(R.id.gender) }
    protected val saveChanges: Button by lazy { findViewById<Button>(R.id.save_changes_button) }
    protected val companyInformation: CorporateProfileFieldsView by lazy { findViewById<CorporateProfileFieldsView>(R.id.register_client_company_information) }
    protected val profilePicture: ImageView by lazy { findViewById<ImageView>(R.id.profile_header_image) }
    protected val changePictureOverlay: View by lazy { findViewById<View>(R.id.btn_change_picture) }
    private val checkedMale by lazy { findViewById<CheckBox>(R.id.male_radio_button) }
    private val checkedFemale by lazy { findViewById<CheckBox>(R.id.female_radio_button) }
    private val checkedOther by lazy { findViewById<CheckBox>(R.id.other_radio_button) }
    /**
     * Raw JSON for the showGenders configuration, parsed into genderOptions in onCreate.
     */
    private val configureGender by lazy { StoreConfig.getJson(ConfigurationEnum.showGenders) }
    private val errorTextRadioButton by lazy { findViewById<TextView>(R.id.error_radio_button) }
    private val gson = Gson()
    private val hasDocument by lazy { StoreConfig.getBoolean(ConfigurationEnum.hasDocument) }
    private var genderOptions: GenderOptions? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_client_by_consult)

        setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.title_edit_profile)

        // FLAG_SECURE keeps this window's content out of screenshots and non-secure displays.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        colorRadioButton()
        // Email is shown but cannot be edited, and sendUpdateClient does not send it.
        email.isEnabled = false
        Mask.insert(birthdate, getString(R.string.mask_birthdate))
        phone.isRequired = true
        companyInformation.visible()
        companyInformation.isEditClientScreen()
        companyInformation.setCNPJMask()
        // The company document cannot be changed here, but sendUpdateClient still reads it through
        // getCompanyDocument.
        companyInformation.setEnableDocumentCompany(false)

            saveChanges.setOnClickListener { onSaveClick() }

            profilePicture.setOnClickListener { }
            changePictureOverlay.setOnClickListener { }

        imagePicker.cameraEnabled = false
        imagePicker.galleryEnabled = false
        imagePicker.multipleFile = false
        // Only the first picked file is forwarded; a null or empty list is ignored.
        imagePicker.onImagePickResult = { files -> if (!files.isNullOrEmpty()) onImagePickerResult(files[0]) }
        // genderOptions decides in isValid whether a gender must be chosen.
        genderOptions = gson.fromJson(configureGender, GenderOptions::class.java)

        // Clicking a box toggles it, then clears the other two and hides the gender error that
        // isValid may have shown.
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

        // Called last so every view, mask and listener is ready before the presenter starts.
        presenter.init()
    }

    override fun onResume() {
        super.onResume()
        // Set up on each resume and released in onPause, so the screen name is sent every time
        // this screen comes to the front.
        ExternalApis.initialize(this)
        ExternalApis.sendScreen(this, getString(R.string.screen_name_edit_client))
    }

    override fun onPause() {
        // Released before super.onPause, matching the set-up in onResume; the keyboard is also
        // closed so it does not stay open over the next screen.
        ExternalApis.dispose(this)
        KeyboardHelper.hide(context, toolbar)
        super.onPause()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The image picker sees the result first; when it reports the request as handled, the base
        // class never sees it.
        if (this.imagePicker.handleActivityResult(requestCode, resultCode, data)) return
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Same rule as onActivityResult: permission results handled by the image picker stop here.
        if (this.imagePicker.handlePermissionResult(requestCode, permissions, grantResults)) return
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun closeDueNotLogged() {
        // The screen closes without setting a result.
        finish()
    }

    override fun showClientData(client: ClientData) {
        showProfilePicture(client)

        name.setText(client.firstName)
        lastname.setText(client.lastName)
        email.setText(client.email)
        // A null birth date is passed on as an empty string; the value is shown in the DATE_ONLY
        // format.
        birthdate.setText(DateFormatter.format(context, client.birthDate ?: "", DateFormatter.Type.DATE_ONLY))
        phone.rawValue = client.phone

        // Company fields are filled only for corporate clients; for other clients the company view
        // stays as onCreate set it up.
        if (client.isCorporate()) {
            companyInformation?.setVisibleFields()
            companyInformation?.setCompanyInformation(client)
        }

        // Checks each checkbox whose tag text equals the client's gender exactly; children that
        // are not CheckBox are skipped by the safe cast.
        with(genderGroup) {
            for (a in 0..childCount) {
                (getChildAt(a) as? CheckBox)?.apply {
                    if (tag.toString() == client.gender) {
                        isChecked = true
                    }
                }
            }
        }
    }

    override fun onUpdateSuccess(client: ClientData) {
        // RESULT_OK tells the caller that the edit was saved before this screen closes.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onUpdateImageSuccess(client: ClientData) {
        showProfilePicture(client)
    }

    /**
     * Builds one color state list and applies it as the text color of every CheckBox in the gender
     * group.
     */
    private fun colorRadioButton() {
        val states = arrayOf(
                listOf(android.R.attr.state_checked).toIntArray(),
                listOf(-android.R.attr.state_checked).toIntArray()
        )

        val colors = listOf(
                mibevelTheme.mibevelColor.formattedColor,
                ContextCompat.getColor(context, R.color.selector_color_unchecked)
        ).toIntArray()

        // The first matching state set wins: a checked box takes the theme color, and an unchecked
        // box takes selector_color_unchecked.
        val radioTint = ColorStateList(states, colors)
        with(genderGroup) {
            for (a in 0 until childCount) {
                (getChildAt(a) as? CheckBox)?.apply {
                    setTextColor(radioTint)
                }
            }
        }
    }

    /**
     * ClientProfileImageHelper gets the image view, the client and a placeholder drawable; the
     * change-picture overlay is hidden each time a picture is shown.
     */
    private fun showProfilePicture(clientData: ClientData) {
        ClientProfileImageHelper(profilePicture, clientData, R.drawable.person_image_empty).apply {
            changePictureOverlay?.gone()
        }
    }

    /**
     * Each check receives the previous one's result, as lazyValue or as the argument to isValid,
     * so the result runs down the chain: name, last name, email, birth date, phone, company, then
     * gender. For example, an empty name makes isNameValid false, and that false is passed into
     * every later step.
     */
    private fun isValid(): Boolean {
        val isNameValid = name.validate(
            isValid = { it.isNotEmpty() },
            lazyValue = true,
            errorMessageResId = R.string.error_name_not_informed
        )
        val isLastnameValid = lastname.validate(
            isValid = { it.isNotEmpty() },
            lazyValue = isNameValid,
            errorMessageResId = R.string.error_lastname_not_informed
        )
        // The checks and the error messages are listed in the same order, one message for each
        // check.
        val isEmailValid = email.validate(
            arrayOf(
                { it.isNotEmpty() },
                { android.util.Patterns.EMAIL_ADDRESS.matcher(it).matches() }
            ),
            lazyValue = isLastnameValid,
            errorMessageResId = arrayOf(
                R.string.error_email_not_informed,
                R.string.error_invalid_email_format
            )
        )
        // An empty birthdate is accepted unless the localized mask requires it
        val isBirthDateValid = if (FieldHelper.Utils.getLocalizedMask().birthdate != true && birthdate.text.isEmpty()) {
            // Example: a mask whose birthdate is null or false, with an empty field, skips the
            // date checks and passes isEmailValid on; a mask with birthdate true, or any typed
            // text, runs all three date checks.
            isEmailValid
        } else {
            birthdate.validate(
                arrayOf(
                    { it.isNotEmpty() },
                    { DateFieldHelper.isValidDate(it) },
                    { DateFieldHelper.isValidBirthDate(it) }),
                lazyValue = isEmailValid,
                errorMessageResId = arrayOf(
                    R.string.error_birthdate_not_informed,
                    R.string.error_birthdate_format_wrong,
                    R.string.error_birthdate_in_future
                )
            )
        }
        val isPhoneValid = phone.isValid(isBirthDateValid)
        // A var because the gender check below can still turn the result false.
        var valid = companyInformation.isValid(isPhoneValid)

        // With no showGenders configuration, genderOptions is null and gender is never required.
        // The error text is made visible here and hidden again by the gender click listeners.
        genderOptions?.let {
            if (it.required) {
                val selectedCheck = getCheckBoxTag()
                if (selectedCheck == null) errorTextRadioButton.visible()
                // With gender required and no box checked, valid becomes false whatever the
                // earlier fields gave.
                valid = selectedCheck != null && valid
            }
        }

        return valid
    }

    /**
     * Reads the boxes in the order female, male, other, and each checked box overrides the ones
     * before it, so the last checked box in that order wins; with none checked the result is null.
     */
    private fun getCheckBoxTag(): String? {
        var selectedCheck: String?
        selectedCheck = if (checkedFemale.isChecked) checkedFemale.tag.toString() else null
        selectedCheck = if (checkedMale.isChecked) checkedMale.tag.toString() else selectedCheck
        selectedCheck = if (checkedOther.isChecked) checkedOther.tag.toString() else selectedCheck
        return selectedCheck
    }

    private fun onSaveClick() {
        // Nothing is sent when isValid returns false.
        if (isValid()) {
            sendUpdateClient()
        }
    }

    /**
     * Hides the keyboard, then sends the form. The birthdate text is parsed as DATE_ONLY and sent
     * as ISO8601, a null phone rawValue is sent as an empty string, telephone and mobile are
     * always null, and gender is the checked tag or null.
     */
    private fun sendUpdateClient() {
        KeyboardHelper.hide(context, toolbar)
        presenter.updateClient(
            firstName = name.text.toString(),
            lastName = lastname.text.toString(),
            birthday = DateFormatter.format(
                context,
                DateFormatter.parse(birthdate.text.toString(), DateFormatter.InputFormat.DATE_ONLY),
                DateFormatter.Type.ISO8601
            ),
            phone = phone.rawValue ?: "",
            telephone = null,
            mobile = null,
            gender = getCheckBoxTag(),
            document = companyInformation.getCompanyDocument(),
            companyName = companyInformation.getCompanyRealName(),
            tradingName = companyInformation.getCompanyTradeMarkName(),
            stateRegistration = companyInformation.getCompanyStateInscription()
        )
    }

    /**
     * Metodo responsavel por enviar o arquivo da imagem
     * @param file Arquivo para ser enviado
     */
    private fun onImagePickerResult(file: File) {
        // When the presenter calls onUpdateImageSuccess, the picture is redrawn from the client it
        // passes.
        presenter.updateClientImage(file)
    }
}
