/*
 * Runs a two-step password recovery screen: a valid email requests a PIN, then the PIN and a new
 * password are submitted to reset the account. checkEmailField guards sendPin and uses lastEmail
 * so the same address is not sent twice in a row. A text watcher shared by both password fields
 * checks length, case, digit and match rules on every change. It colours the indicators and
 * enables the change button only while all five rules pass. checkPinField then checks for empty
 * fields and equal passwords before validatePin calls forgetPassword. On success the client data
 * goes back to the caller as JSON and the activity finishes.
 */
package br.com.mibevel.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Patterns
import android.view.MenuItem
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.Toast

import androidx.core.view.ViewCompat

import br.com.mibevel.base.utils.Methods
import br.com.mibevel.base.utils.MibevelErrorMessage
import br.com.mibevel.base.utils.ToolbarActivityHelper
import br.com.mibevel.clientpresenter.ClientCallback
import br.com.mibevel.clientpresenter.ClientService
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.provider.model.ClientData
import br.com.mibevel.provider.model.LoginBody
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.service.singleton.StoreTheme
import br.com.mibevel.utils.ui.dialog.MibevelDialog
import br.com.mibevel.utils.ui.widget.MibevelEditText
import br.com.mibevel.utils.ui.widget.MibevelImageView
import br.com.mibevel.utils.ui.widget.MibevelTextView

import com.google.gson.Gson

/**
 * A caller that starts this screen with the RESETPASS extra gets a different title. On success the
 * result intent carries the client under the key "client".
 */
class RecoveryPasswordActivity : ToolbarActivityHelper() {

    /**
     * Views are nullable and are assigned only in onCreate, so every later access goes through
     * safe calls.
     */
    private var email: MibevelEditText? = null
    private var code: MibevelEditText? = null
    private var password: MibevelEditText? = null
    private var confirmPassword: MibevelEditText? = null
    private var btnSendChangePassword: Button? = null

    // Password rule indicators
    private var icCheckedNumberSize: MibevelImageView? = null
    private var warnPasswordSizeText: MibevelTextView? = null
    private var icCheckedLowCase: MibevelImageView? = null
    private var warnPasswordLowerText: MibevelTextView? = null
    private var icCheckedUpperCase: MibevelImageView? = null
    private var warnPasswordUpperText: MibevelTextView? = null
    private var icCheckedNumber: MibevelImageView? = null
    private var warnPasswordNumberText: MibevelTextView? = null
    private var icCheckedSamePassword: MibevelImageView? = null
    private var warnSamePasswordText: MibevelTextView? = null

    /**
     * Address of the last PIN request that was started. While it is empty, the next valid address
     * always triggers sendPin.
     */
    private var lastEmail = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recovery_password)

        // FLAG_SECURE keeps the window out of screenshots and the recent-apps preview, because it
        // shows password fields.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)

        // Only the presence of the extra matters here; its value is never read.
        if (intent.hasExtra(RESETPASS)) {
            setTitle(R.string.label_reset_my_password)
        } else {
            setTitle(R.string.label_forget_password)
        }

        setDisplayHomeAsUpEnabled(true)

        email                   = findViewById(R.id.email_for_recovery)
        code                    = findViewById(R.id.pin_code)
        password                = findViewById(R.id.new_password)
        confirmPassword         = findViewById(R.id.confirm_new_password)

        val btnSend             = findViewById<Button>(R.id.recover_password_button)
        val btnResend           = findViewById<Button>(R.id.resend_pin_code)
        btnSendChangePassword   = findViewById(R.id.change_password_button)

        icCheckedNumberSize     = findViewById(R.id.ic_checked_number_size)
        warnPasswordSizeText    = findViewById(R.id.warn_password_size_txt)

        icCheckedLowCase        = findViewById(R.id.ic_lowcase_checked)
        warnPasswordLowerText   = findViewById(R.id.warn_password_lowercase_txt)

        icCheckedUpperCase      = findViewById(R.id.ic_upper_checked)
        warnPasswordUpperText   = findViewById(R.id.warn_password_uppercase_txt)

        icCheckedNumber         = findViewById(R.id.ic_number_checked)
        warnPasswordNumberText  = findViewById(R.id.warn_password_number_txt)

        icCheckedSamePassword   = findViewById(R.id.ic_same_password)
        warnSamePasswordText    = findViewById(R.id.warn_password_same_txt)

        btnSend.setOnClickListener { checkEmailField() }
        // Clearing lastEmail first makes checkEmailField send a new PIN even when the address has
        // not changed.
        btnResend.setOnClickListener { lastEmail = ""; checkEmailField() }

        // Any editor action drops the success mark. Returning false leaves the action unconsumed,
        // so default handling still runs.
        this.email?.setOnEditorActionListener { _, id, _ ->
            this.email?.setSuccess(false)
            if (id == EditorInfo.IME_ACTION_DONE) { checkEmailField() }
            false
        }

        // Losing focus validates the address. The attachment check skips validation, and any
        // request, when focus is lost on a view that is no longer in a window.
        this.email?.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                this.email?.let {
                    if (ViewCompat.isAttachedToWindow(it)) {
                        checkEmailField()
                    }
                }
            }
        }

        // The same watcher instance serves both password fields, so a change in either field
        // re-runs every rule.
        val watcher = object : TextWatcher {
            // The four character-rule indicators turn gray before each change, and onTextChanged
            // recolours them right away.
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                removeCheckedColor(icCheckedNumberSize, warnPasswordSizeText)
                removeCheckedColor(icCheckedLowCase, warnPasswordLowerText)
                removeCheckedColor(icCheckedUpperCase, warnPasswordUpperText)
                removeCheckedColor(icCheckedNumber, warnPasswordNumberText)
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                // Here s is the text of whichever field fired, so rules 1 to 4 judge that field's
                // text. Rule 5 reads both fields directly. Example: password "Abcdefg1" with an
                // empty confirm field passes rules 1 to 4 but fails rule 5, so the button stays
                // disabled.
                val oneRule1 = checkSizeCharacters(s)
                val oneRule2 = checkHasLowerCase(s)
                val oneRule3 = checkHasUpperCase(s)
                val oneRule4 = checkHasNumber(s)
                val oneRule5 = checkHasSamePassword()

                if (oneRule1 && oneRule2 && oneRule4 && oneRule3 && oneRule5) {
                    setEnableButton()
                } else {
                    btnSendChangePassword?.isEnabled = false
                    btnSendChangePassword?.setBackgroundColor(getColor(R.color.btn_enable_color))
                }

            }

            override fun afterTextChanged(s: Editable) {}
        }

        password?.addTextChangedListener(watcher)
        confirmPassword?.addTextChangedListener(watcher)

        btnSendChangePassword?.setOnClickListener { checkPinField() }

        // Done on the PIN field submits only while the button is enabled, meaning the last watcher
        // pass had all rules true.
        this.code?.setOnEditorActionListener { _, id, _ ->
            if (id == EditorInfo.IME_ACTION_DONE && btnSendChangePassword?.isEnabled == true) {
                checkPinField()
            }

            false
        }
    }

    private fun checkHasSamePassword() : Boolean {
        // Both fields must be non-empty and equal. Two empty fields count as not matching.
        if ((password?.text.toString() == confirmPassword?.text.toString()) && ((password?.text?.length ?: 0) > 0 && (confirmPassword?.text?.length ?: 0) > 0)) {
            addCheckedColor(icCheckedSamePassword, warnSamePasswordText)
            return true
        } else {
            removeCheckedColor(icCheckedSamePassword, warnSamePasswordText)
            return false
        }
    }

    private fun checkHasNumber(s: CharSequence) : Boolean {
        // isDigit is Unicode-aware, so digits from scripts other than ASCII also satisfy this
        // rule. The same holds for the case checks below.
        if (s.any { it.isDigit() }) {
            addCheckedColor(icCheckedNumber, warnPasswordNumberText)
            return true
        } else {
            removeCheckedColor(icCheckedNumber, warnPasswordNumberText)
            return false
        }
    }

    private fun checkHasUpperCase(s: CharSequence) : Boolean {
        if (s.any { it.isUpperCase() }) {
            addCheckedColor(icCheckedUpperCase, warnPasswordUpperText)
            return true
        } else {
            removeCheckedColor(icCheckedUpperCase, warnPasswordUpperText)
            return false
        }
    }

    private fun checkHasLowerCase(s: CharSequence) : Boolean {
        if (s.any { it.isLowerCase() }) {
            addCheckedColor(icCheckedLowCase, warnPasswordLowerText)
            return true
        } else {
            removeCheckedColor(icCheckedLowCase, warnPasswordLowerText)
            return false
        }
    }

    private fun checkSizeCharacters(s: CharSequence) : Boolean {
        // Length is counted in UTF-16 chars. "1234567" fails and "12345678" passes.
        if (s.length >= 8) {
            addCheckedColor(icCheckedNumberSize, warnPasswordSizeText)
            return true
        } else {
            removeCheckedColor(icCheckedNumberSize, warnPasswordSizeText)
            return false
        }
    }

    private fun addCheckedColor(iconChecked: MibevelImageView?, warnText: MibevelTextView?) {
        iconChecked?.setColor(1)
        warnText?.setColor(1)
    }

    private fun removeCheckedColor(iconChecked: MibevelImageView?, warnText: MibevelTextView?) {
        iconChecked?.setColor(4, getColor(R.color.dark_gray_label))
        warnText?.setColor(4, getColor(R.color.dark_gray_label))
    }

    /**
     * On success the email is marked as confirmed and focus moves to the PIN field. On error
     * lastEmail is cleared, so the same address can be sent again.
     */
    private var sendPinReturn: ClientCallback.StringReturn = object : ClientCallback.StringReturn {
        override fun returnSuccess(result: String) {
            dismissLoadingDialog()
            this@RecoveryPasswordActivity.email?.setSuccess(true)
            this@RecoveryPasswordActivity.code?.requestFocus()
            Toast.makeText(this@RecoveryPasswordActivity.getContext(), this@RecoveryPasswordActivity.getString(R.string.message_pin_sent_login), Toast.LENGTH_LONG).show()
        }

        override fun returnError(error: MibevelError) {
            dismissLoadingDialog()
            lastEmail = ""
            this@RecoveryPasswordActivity.email?.setSuccess(false)
            showErrorDialog(MibevelErrorMessage.getMessage(this@RecoveryPasswordActivity, error))
        }
    }

    /**
     * Success reports to ExternalApis and hands the client to getClientReturn. Errors show
     * error.message, falling back to a generic string, whereas sendPinReturn builds its text with
     * MibevelErrorMessage.
     */
    private var forgetPasswordReturn: ClientCallback.ClientReturn = object : ClientCallback.ClientReturn {
        override fun returnSuccess(result: ClientData) {
            dismissLoadingDialog()
            ExternalApis.sendRecoverPasswordResult("", "Success")
            getClientReturn(result)
        }

        override fun returnError(error: MibevelError) {
            ExternalApis.sendRecoverPasswordResult("", "Fail")
            dismissLoadingDialog()
            showErrorDialog(error.message ?: getContext().getString(R.string.error_message_unexpected))
        }
    }

    /**
     * ExternalApis is set up here and disposed in onPause, so it is set up again each time the
     * screen returns to the foreground.
     */
    override fun onResume() {
        super.onResume()
        ExternalApis.initialize(this)
        ExternalApis.sendScreen(this, getString(R.string.screen_name_recovery_password))
    }

    override fun onPause() {
        super.onPause()
        Methods.hideKeyboard(this, email)
        ExternalApis.dispose(this)
    }

    /**
     * The home arrow finishes without calling setResult, so the caller receives RESULT_CANCELED.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if  (item.itemId == android.R.id.home) {
            finish()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * This also runs from the PIN field's Done action while the button is enabled. Only emptiness
     * and equality are checked here.
     */
    private fun checkPinField() {
        // Each field is checked on its own, so every missing field shows its error at once instead
        // of stopping at the first.
        var isValid = true

        if (TextUtils.isEmpty(email?.text.toString())) {
            email?.error = resources.getString(R.string.error_invalid_email_format)
            isValid = false
        } else {
            email?.error = null
        }

        if (TextUtils.isEmpty(code?.text.toString())) {
            code?.error = resources.getString(R.string.status_please_inform_code)
            isValid = false
        } else {
            code?.error = null
        }

        if (TextUtils.isEmpty(password?.text.toString())) {
            password?.error = resources.getString(R.string.error_password_not_informed)
            isValid = false
        } else {
            password?.error = null
        }

        if (TextUtils.isEmpty(confirmPassword?.text.toString())) {
            confirmPassword?.error = resources.getString(R.string.error_confirm_password_not_informed)
            isValid = false
        } else {
            confirmPassword?.error = null
        }

        // Equality is checked only when both passwords are present. A mismatch replaces the
        // confirm-field error that was cleared just above.
        if (!TextUtils.isEmpty(password?.text.toString()) && !TextUtils.isEmpty(confirmPassword?.text.toString())) {
            if (!confirmPassword?.text.toString().equals(password?.text.toString())) {
                confirmPassword?.error = resources.getString(R.string.error_passwords_dont_match)
                isValid = false
            } else {
                confirmPassword?.error = null
            }
        }

        if (isValid) {
            validatePin(code?.text.toString(), password?.text.toString())
        }
    }

    private fun checkEmailField() {
        email?.setSuccess(false)
        // Patterns.EMAIL_ADDRESS is Android's built-in address pattern, and matches() requires the
        // whole text to fit it.
        if (!TextUtils.isEmpty(email?.text.toString()) && Patterns.EMAIL_ADDRESS.matcher(email?.text.toString()).matches()) {
            if (lastEmail == email?.text.toString()) {
                email?.setSuccess(true)
            } else {
                // Set before the request returns. The resend button or a failed request clears it
                // to allow another request for the same address.
                lastEmail = email?.text.toString()
                email?.error = null
                sendPin()
            }
        } else {
            email?.error = resources.getString(R.string.error_invalid_email_format)
        }
    }

    private fun sendPin() {
        showLoadingDialog()

        // Inside the inner apply, an unqualified email is the body's property, which is why the
        // activity's field is qualified with this@.
        ClientService.getInstance(this).apply {
            LoginBody().apply {
                email = this@RecoveryPasswordActivity.email?.text.toString()
                sendPin(this, sendPinReturn)
            }
        }
    }

    private fun validatePin(pinCode: String, password: String) {
        // The keyboard is hidden before the loading dialog appears.
        Methods.hideKeyboard(this@RecoveryPasswordActivity, code)
        showLoadingDialog()

        ClientService.getInstance(this).apply {
            LoginBody().apply {
                email = this@RecoveryPasswordActivity.email?.text.toString()
                pin = pinCode
                // this.password is the body's property, while the plain name is the parameter that
                // shadows the activity's field.
                this.password = password
                forgetPassword(this, forgetPasswordReturn)
            }
        }
    }

    /**
     * The client is serialized with Gson under "client". The result is set before finish, so the
     * caller gets RESULT_OK together with the data.
     */
    private fun getClientReturn(clientData: ClientData) {
        Intent().apply {
            putExtra("client", Gson().toJson(clientData))
            setResult(Activity.RESULT_OK, this)
        }

        dismissLoadingDialog()
        finish()
    }

    /**
     * The enabled colour comes from the store theme, while the disabled state uses a fixed
     * resource colour.
     */
    private fun setEnableButton() {
        this.btnSendChangePassword?.setBackgroundColor(StoreTheme.getInstance().getMibevelTheme().getButtonPrimaryColor().getFormattedColor())
        this.btnSendChangePassword?.isEnabled = true
    }

    /**
     * Both the PIN request and the reset use this dialog, always with the login failure title.
     */
    private fun showErrorDialog(errorMessage: String) {
        MibevelDialog(this.getContext(), MibevelDialog.Type.ERROR).apply {
            setTitle(R.string.login_fail_title)
            setDescription(errorMessage)
            setOkText(getString(R.string.ef_ok))
            show()
        }
    }

    companion object {
        @JvmField
        var RESETPASS = "RESETPASS"
    }
}
