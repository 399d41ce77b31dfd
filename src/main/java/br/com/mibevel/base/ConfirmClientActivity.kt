/*
 * Lets a user confirm an account by choosing a password and, when the store configuration enables
 * it, entering a PIN, then hands the validated client back to the caller. onCreate reads a JSON
 * ClientData extra to get the email, binds the views and attaches one TextWatcher to both password
 * fields. On every edit the watcher re-checks four strength rules plus the match rule, colours
 * each requirement line and enables the send button only when all five pass. Pressing send, or the
 * IME done action on the PIN field while the button is enabled, runs checkFields, which calls
 * validateClient only when no field error is raised. On success the client is reported to
 * ExternalApis and the activity finishes with RESULT_OK, while the resend button asks
 * ClientService for a new PIN for the same email.
 */
package br.com.mibevel.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import br.com.mibevel.base.utils.Methods
import br.com.mibevel.base.utils.ToolbarActivityHelper
import br.com.mibevel.clientpresenter.ClientCallback
import br.com.mibevel.clientpresenter.ClientService
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.ClientData
import br.com.mibevel.provider.model.LoginBody
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.service.singleton.StoreTheme
import br.com.mibevel.utils.ui.widget.MibevelEditText
import br.com.mibevel.utils.ui.widget.MibevelImageView
import br.com.mibevel.utils.ui.widget.MibevelTextView

import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson

class ConfirmClientActivity : ToolbarActivityHelper() {

    /**
     * Taken from the client extra; it stays null when the extra is missing or parses to null, and
     * is sent as-is in both requests.
     */
    private var email: String? = null
    private var labelConfirmAccount: TextView? = null
    /**
     * The PIN is required by checkFields only when hasPinConfirmation is on, but validateClient
     * attaches it whenever its text is non-null.
     */
    private var code: br.com.mibevel.utils.ui.widget.MibevelEditText? = null
    private var inputCode: TextInputLayout? = null
    private var password: br.com.mibevel.utils.ui.widget.MibevelEditText? = null
    private var confirmPassword: br.com.mibevel.utils.ui.widget.MibevelEditText? = null
    private var btnSendCodeAgain: Button? = null

    /**
     * Each warning text pairs with one icon below, and addCheckedColor and removeCheckedColor
     * always recolour a pair together.
     */
    private var warnPasswordSizeText: MibevelTextView? = null
    private var warnPasswordNumberText: MibevelTextView? = null
    private var warnPasswordUpperText: MibevelTextView? = null
    private var warnPasswordLowerText: MibevelTextView? = null
    private var warnSamePasswordText: MibevelTextView? = null
    /**
     * Pairs with the minimum-length rule, not the digit rule.
     */
    private var icCheckedNumberSize: MibevelImageView? = null
    private var icCheckedNumber: MibevelImageView? = null
    private var icCheckedUpperCase: MibevelImageView? = null
    private var icCheckedLowCase: MibevelImageView? = null
    private var icCheckedSamePassword: MibevelImageView? = null
    /**
     * Parsed from the incoming extra; only its email is read afterwards.
     */
    private var client: ClientData? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_confirm_client)

        // FLAG_SECURE blocks screenshots and keeps the window content off non-secure displays,
        // such as the recent-apps thumbnail.
        window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
        )

        title = resources.getString(R.string.title_activity_register_client)

        setDisplayHomeAsUpEnabled(true)

        code = findViewById(R.id.pin_code)
        password = findViewById(R.id.new_password)
        confirmPassword = findViewById(R.id.confirm_new_password)
        btnSendCodeAgain = findViewById(R.id.resend_pin_code)
        val btnSend = findViewById<Button>(R.id.create_account_button)
        inputCode = findViewById(R.id.input_code)
        labelConfirmAccount = findViewById(R.id.label_confirm_account)

        icCheckedNumberSize = findViewById(R.id.ic_checked_number_size)
        warnPasswordSizeText = findViewById(R.id.warn_password_size_txt)

        icCheckedLowCase = findViewById(R.id.ic_lowcase_checked)
        warnPasswordLowerText = findViewById(R.id.warn_password_lowercase_txt)

        icCheckedUpperCase = findViewById(R.id.ic_upper_checked)
        warnPasswordUpperText = findViewById(R.id.warn_password_uppercase_txt)

        icCheckedNumber = findViewById(R.id.ic_number_checked)
        warnPasswordNumberText = findViewById(R.id.warn_password_number_txt)

        icCheckedSamePassword = findViewById(R.id.ic_same_password)
        warnSamePasswordText = findViewById(R.id.warn_password_same_txt)

        val gson = Gson()
        // getStringExtra returns null when the extra is absent, Gson then returns null, and client
        // and email stay null.
        client = gson.fromJson<ClientData>(intent.getStringExtra(KEY_CLIENT), ClientData::class.java)
        if (client != null) {
            email = client!!.email
        }

        // When opened from login, this overrides the register title set above and relabels the
        // send button to match.
        if (intent.getBooleanExtra(FROM_LOGIN, false)) {
            title = resources.getString(R.string.validate_account)
            btnSend.text = resources.getString(R.string.validate_account)
        }

        // Must run after the findViewById calls, because hidePinConfirmation works through the
        // fields assigned above.
        if (!StoreConfig.getBoolean(ConfigurationEnum.hasPinConfirmation)) {
            hidePinConfirmation()
        }

        btnSendCodeAgain?.setOnClickListener { sendPin() }

        btnSend.setOnClickListener { checkFields(confirmPassword) }

        // Returning false lets the default handling of the IME action continue after checkFields
        // runs.
        code?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE && btnSend.isEnabled) {
                checkFields(confirmPassword)
            }
            false
        }

        // One watcher serves both fields, so s is whichever field was edited and the four rule
        // indicators reflect that field. For example, typing "Abcdefg1" in the confirm field
        // lights all four rules even if the password is "x", but the button stays disabled because
        // the match check compares both fields.
        val validatePasswords = object : TextWatcher {
            // Greys the four rule indicators before every edit, and onTextChanged recolours the
            // ones that pass. The match indicator is left to checkHasSamePassword.
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                removeCheckedColor(icCheckedNumberSize, warnPasswordSizeText)
                removeCheckedColor(icCheckedLowCase, warnPasswordLowerText)
                removeCheckedColor(icCheckedUpperCase, warnPasswordUpperText)
                removeCheckedColor(icCheckedNumber, warnPasswordNumberText)
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                // Each check is stored in its own val before the combined test, so every indicator
                // is updated even when an earlier rule fails.
                val hasLength = checkSizeCharacters(s)
                val hasLowerCase = checkHasLowerCase(s)
                val hasUpperCase = checkHasUpperCase(s)
                val hasNumber = checkHasNumber(s)

                val hasSamePassword = checkHasSamePassword()

                // Example: "Passw0rd" in both fields has 8 characters, lower case, upper case, a
                // digit and a match, so the button is enabled; "password1" has no upper-case
                // letter and keeps it disabled.
                if (hasLength && hasLowerCase && hasNumber && hasUpperCase && hasSamePassword) {
                    btnSend.isEnabled = true
                    // The enabled colour comes from the store theme, while the disabled colour is
                    // a fixed resource.
                    btnSend.setBackgroundColor(StoreTheme.getInstance().mibevelTheme.buttonPrimaryColor.formattedColor)
                } else {
                    btnSend.isEnabled = false
                    btnSend.setBackgroundColor(getColor(R.color.btn_enable_color))
                }
            }

            override fun afterTextChanged(s: Editable) {

            }
        }

        password?.addTextChangedListener(validatePasswords)
        confirmPassword?.addTextChangedListener(validatePasswords)
    }

    private fun checkHasSamePassword(): Boolean {
        // Both fields must be non-empty and equal, so two empty fields count as not matching.
        val hasSamePassword = password?.text?.toString().equals(confirmPassword?.text.toString()) && password?.text?.isNotEmpty() == true && confirmPassword?.text?.isNotEmpty() == true

        if (hasSamePassword) {
            addCheckedColor(icCheckedSamePassword, warnSamePasswordText)
        } else {
            removeCheckedColor(icCheckedSamePassword, warnSamePasswordText)
        }

        return hasSamePassword
    }

    private fun checkHasNumber(s: CharSequence): Boolean {
        // Character.isDigit accepts any Unicode decimal digit, not only ASCII 0 to 9; the case
        // checks below are Unicode-aware in the same way.
        val hasNumber: Boolean = s.any { Character.isDigit(it) }

        if (hasNumber) {
            addCheckedColor(icCheckedNumber, warnPasswordNumberText)
        } else {
            removeCheckedColor(icCheckedNumber, warnPasswordNumberText)
        }

        return hasNumber
    }

    private fun checkHasUpperCase(s: CharSequence): Boolean {
        val hasUpperCase: Boolean = s.any { Character.isUpperCase(it) }

        if (hasUpperCase) {
            addCheckedColor(icCheckedUpperCase, warnPasswordUpperText)
        } else {
            removeCheckedColor(icCheckedUpperCase, warnPasswordUpperText)
        }

        return hasUpperCase
    }

    private fun checkHasLowerCase(s: CharSequence): Boolean {
        val hasLowerCase: Boolean = s.any { Character.isLowerCase(it) }

        if (hasLowerCase) {
            addCheckedColor(icCheckedLowCase, warnPasswordLowerText)
        } else {
            removeCheckedColor(icCheckedLowCase, warnPasswordLowerText)
        }

        return hasLowerCase
    }

    private fun checkSizeCharacters(s: CharSequence): Boolean {
        var hascharacterLength = false

        // Length counts UTF-16 chars: "Abc1234" has 7 and fails, "Abc12345" has 8 and passes.
        if (s.length >= 8) {
            hascharacterLength = true
            addCheckedColor(icCheckedNumberSize, warnPasswordSizeText)
        } else {
            removeCheckedColor(icCheckedNumberSize, warnPasswordSizeText)
        }
        return hascharacterLength
    }

    // Marks a password requirement as met
    private fun addCheckedColor(iconChecked: MibevelImageView?, warnText: MibevelTextView?) {
        iconChecked?.setColor(1)
        warnText?.setColor(1)
    }

    // Shows a password requirement as not met, in gray
    private fun removeCheckedColor(iconChecked: MibevelImageView?, warnText: MibevelTextView?) {
        iconChecked?.setColor(4, getColor(R.color.dark_gray_label))
        warnText?.setColor(4, getColor(R.color.dark_gray_label))
    }

    override fun onResume() {
        super.onResume()


        // Initialised on each resume and disposed on each pause, so every visible period is
        // bracketed, and sendScreen runs right after initialisation.
        ExternalApis.initialize(this)

        ExternalApis.sendScreen(this, getString(R.string.screen_name_confirm_client))
    }

    override fun onPause() {
        super.onPause()

        ExternalApis.dispose(this)
    }

    /**
     * Both callers pass the confirmPassword property, so the parameter is the same view. Any
     * failed check sets cancel to false, and validateClient runs only while it is still true.
     */
    private fun checkFields(confirmPassword: br.com.mibevel.utils.ui.widget.MibevelEditText?) {
        var cancel = true

        // The PIN is checked only when the store enables PIN confirmation, matching the input
        // hidden in onCreate otherwise.
        if (StoreConfig.getBoolean(ConfigurationEnum.hasPinConfirmation)) {
            if (TextUtils.isEmpty(code?.text.toString())) {
                cancel = false
                code?.error = resources.getString(R.string.status_please_inform_code)
            } else {
                code?.error = null
            }
        }

        if (TextUtils.isEmpty(password?.text.toString())) {
            cancel = false
            password?.error = resources.getString(R.string.error_password_not_informed)
        } else {
            password?.error = null
        }

        if (TextUtils.isEmpty(confirmPassword?.text.toString())) {
            cancel = false
            confirmPassword?.error = resources.getString(R.string.error_confirm_password_not_informed)
        } else {
            confirmPassword?.error = null
        }

        // Runs only when both fields are filled, so it never overwrites the "not informed" errors
        // above; a mismatch replaces the confirm field's error.
        if (!TextUtils.isEmpty(password?.text.toString()) && !TextUtils.isEmpty(confirmPassword?.text.toString())) {
            if (confirmPassword?.text.toString() != password?.text.toString()) {
                cancel = false
                confirmPassword?.error = resources.getString(R.string.error_passwords_dont_match)
            } else {
                confirmPassword?.error = null
            }
        }

        if (cancel) {
            validateClient()
        }
    }

    private fun sendPin() {
        // The loading dialog is dismissed in both the success and the error callback.
        showLoadingDialog()

        val loginBody = LoginBody()
        loginBody.email = email

        ClientService.getInstance(this).sendPin(loginBody, object : ClientCallback.StringReturn {
            override fun returnSuccess(result: String) {
                dismissLoadingDialog()

                // The server's result string is shown directly as the message.
                Toast.makeText(applicationContext, result, Toast.LENGTH_SHORT).show()
            }

            override fun returnError(error: MibevelError) {
                dismissLoadingDialog()

                // The server message is preferred, with a generic text when it is null.
                Toast.makeText(applicationContext, error.message ?: context.getString(R.string.error_message_unexpected), Toast.LENGTH_LONG).show()
            }
        })
    }

    private fun validateClient() {
        // The keyboard is hidden before the loading dialog so it does not cover the screen while
        // the request runs.
        Methods.hideKeyboard(this, code)

        showLoadingDialog()

        val loginBody = LoginBody()
        loginBody.email = email

        // The PIN is set whenever the field's text is non-null, including when the PIN input is
        // hidden.
        if (code?.text != null) {
            loginBody.pin = code?.text.toString()
        }

        // Only the password is sent; the confirmation was compared locally in checkFields.
        loginBody.password = password?.text.toString()

        ClientService.getInstance(this).validateClient(loginBody, object : ClientCallback.ClientReturn {
            override fun returnSuccess(result: ClientData) {
                dismissLoadingDialog()

                getClientReturn(result)
            }

            override fun returnError(error: MibevelError) {
                dismissLoadingDialog()

                Toast.makeText(applicationContext, error.message
                        ?: context.getString(R.string.error_message_unexpected), Toast.LENGTH_LONG).show()
            }
        })
    }

    /**
     * Hides both PIN controls and swaps the explanatory label for the no-PIN wording.
     */
    private fun hidePinConfirmation() {
        inputCode?.visibility = View.GONE
        btnSendCodeAgain?.visibility = View.GONE

        labelConfirmAccount?.text = getString(R.string.label_confirm_account_without_pin)
    }

    /**
     * The confirm event is sent only when the email is non-null, with missing names as empty
     * strings, while the external user id is set in every case.
     */
    private fun getClientReturn(clientData: ClientData) {
        if (clientData.email != null) {
            ExternalApis.sendConfirmRegisterClientResult(clientData.email!!, clientData.firstName
                    ?: "", clientData.lastName ?: "", "Success")
        }

        ExternalApis.setExternalUserId(clientData)

        val intent = Intent()
        // The result uses the key "client", not KEY_CLIENT, so callers must read the returned data
        // under "client".
        intent.putExtra("client", Gson().toJson(clientData))
        setResult(Activity.RESULT_OK, intent)

        finish()
    }

    /**
     * Extras callers pass when starting this activity: KEY_CLIENT holds ClientData as JSON, and
     * FROM_LOGIN is a boolean that switches the title and button label.
     */
    companion object {
        const val KEY_CLIENT = "clientData"
        const val FROM_LOGIN = "SP_CONFIRM_FROM_LOGIN"
    }
}
