/*
 * Runs the checkout step that collects the customer's profile: first the email, then name, last
 * name, phone and optional company data. onCreateView binds the views and wires the listeners,
 * then calls presenter.init. From then on the presenter drives the screen through the View methods
 * below. Email edits go to presenter.changeEmail. The next button either submits the email or
 * validates the form, optionally posts the checkout terms, and then hands a ClientData to
 * presenter.onNextClick. The flags containsTerm and thereIsCheckBox are set when the terms
 * checkboxes are shown and read later, during validation and on next.
 */
package br.com.mibevel.checkout.presentation.profile

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import br.com.mibevel.base.R
import br.com.mibevel.base.widget.CorporateProfileFieldsView
import br.com.mibevel.cartpresenter.CartCallback
import br.com.mibevel.cartpresenter.CartService
import br.com.mibevel.checkout.model.CheckoutViewModel
import br.com.mibevel.checkout.presentation.base.CheckoutBaseFragment
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.ClientData
import br.com.mibevel.provider.model.MessageCheckout
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.viewmodel.CheckoutTerms
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.splash.terms.presentation.AccessTermsActivity
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.isVisible
import br.com.mibevel.utils.ui.extensions.setLayoutHint
import br.com.mibevel.utils.ui.extensions.validate
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.fields.FieldHelper
import br.com.mibevel.utils.ui.helper.KeyboardHelper
import br.com.mibevel.utils.ui.widget.MibevelCheckBox
import br.com.mibevel.utils.ui.widget.MibevelPlaceHolder

import com.google.gson.Gson

/**
 * Acts as the presenter's View: the presenter shows, hides, enables and fills the fields through
 * the overridden methods.
 */
class CheckoutProfileByConsult : CheckoutBaseFragment(), CheckoutProfileContract.View {

    companion object {
        fun newInstance(): CheckoutProfileByConsult = CheckoutProfileByConsult()

        private const val STEPCHECKOUT = "checkout_client"
        /**
         * Passed to the login redirect; onActivityResult matches it and re-runs presenter.init
         * whatever the result code.
         */
        private const val REQUEST_LOGIN = 4326
        private const val CHECKOUT_SCREEN = "checkout"
    }

    /**
     * Lazy, so the presenter is built on first use in onCreateView; createPresenter is open so a
     * subclass can supply another one.
     */
    private val presenter: CheckoutProfileContract.Presenter by lazy {
        createPresenter()
    }

    private lateinit var allFieldsLayout: View
    private lateinit var requireLoginPlaceHolder: MibevelPlaceHolder

    private lateinit var email: AutoCompleteTextView

    private lateinit var clientFieldsLayout: LinearLayout
    private lateinit var name: EditText
    private lateinit var lastname: EditText
    private lateinit var phone: FieldHelper
    /**
     * Nullable, and every use goes through a safe call, so without this view the company steps are
     * skipped.
     */
    private var companyInformation: CorporateProfileFieldsView? = null
    private lateinit var nextButton: View
    private lateinit var checkboxSaveData: CheckBox
    private lateinit var checkboxNews: CheckBox
    private lateinit var checkboxTerms: CheckBox
    private lateinit var txtUseTerm: TextView
    private lateinit var txtReadMore: TextView
    /**
     * Set by showCheckoutTerms. When true, onClickNext sends the terms and waits for their
     * callback before advancing.
     */
    private var thereIsCheckBox: Boolean = false
    /**
     * Parsed from the config JSON in onCreateView. While it is null, showCheckoutTerms shows no
     * checkboxes.
     */
    private var chekoutTermsViewModel: CheckoutViewModel? = null
    /**
     * True only when the terms list has an entry named "terms"; isValidFields then requires that
     * checkbox to be checked.
     */
    private var containsTerm: Boolean = false

    // Company fields, only touched when enabled
    private val corporate = object {

        lateinit var layout: View

        lateinit var check: MibevelCheckBox

        // Guards access to the lateinit members below: setClientFieldsEnabled reads them only when
        // this is true. Reading them before they are assigned throws
        // UninitializedPropertyAccessException.
        var enabled = false

        lateinit var realName: EditText

        lateinit var tradeMarkName: EditText

        lateinit var document: FieldHelper

        lateinit var stateInscription: EditText

        lateinit var stateInscriptionCheck: MibevelCheckBox
    }

    /**
     * Read from StoreConfig once per fragment instance.
     */
    private val isLoginFlowByEmailQuery: Boolean by lazy {
        StoreConfig.getBoolean(ConfigurationEnum.setLoginFlowByEmailQuery)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layout = inflater.inflate(R.layout.fragment_checkout_profile_by_consult, container, false)

        allFieldsLayout = layout.findViewById(R.id.checkout_profile_fields_container)
        requireLoginPlaceHolder = layout.findViewById(R.id.checkout_profile_require_login_place_holder)

        email = layout.findViewById(R.id.email_personal_info)

        clientFieldsLayout = layout.findViewById(R.id.full_form_personal_info)
        name = layout.findViewById(R.id.name_personal_info)
        lastname = layout.findViewById(R.id.lastname_personal_info)
        // The phone EditText is wrapped by FieldHelper's phone helper; the rest of the code reads
        // and writes the number through rawValue.
        phone = FieldHelper.Utils.getInstance().forPhone(layout.findViewById<EditText>(R.id.phone_personal_info))
        nextButton = layout.findViewById(R.id.checkout_profile_next)
        checkboxSaveData = layout.findViewById(R.id.checkout_savedata)
        checkboxNews = layout.findViewById(R.id.checkout_new)
        checkboxTerms = layout.findViewById(R.id.checkout_terms)
        txtUseTerm = layout.findViewById(R.id.txt_redirect_to_termo_uso)
        txtReadMore = layout.findViewById(R.id.txt_read_more)

        companyInformation = layout.findViewById(R.id.register_client_company_information)

        chekoutTermsViewModel = Gson().fromJson(StoreConfig.getJson(ConfigurationEnum.CheckoutTerms), CheckoutViewModel::class.java)

        //evitar print de tela no android
        activity?.window?.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)

        txtUseTerm.setOnClickListener {
            openAccessTerms()
        }

        nextButton.setOnClickListener {
            onClickNext()
        }

        requireLoginPlaceHolder.setButtonOnClickListener {
            onClickLogin()
        }

        val emailPlaceHolder = StoreConfig.getString(ConfigurationEnum.UserEmailPlaceholder)
        // A null or empty configured placeholder leaves the layout's own hint in place.
        if (emailPlaceHolder?.isNotEmpty() == true) {
            email.setLayoutHint(emailPlaceHolder)
        }

        // Returns false, so the action is not consumed and the default Done handling still runs
        // after the email is reported.
        email.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                presenter.changeEmail(email.text.toString())
            }
            false
        }

        email.setOnFocusChangeListener { view, hasFocus ->
            when {
                // Reports on focus loss only while the view is attached and enabled. This skips
                // focus changes during teardown and while setEmailEnabled has locked the field.
                hasFocus.not() && view.isAttachedToWindow && view.isEnabled ->
                    presenter.changeEmail(email.text.toString())
                hasFocus ->
                    if (email.isPopupShowing.not()) email.showDropDown()
            }
        }

        // Choosing a suggestion hides the keyboard, sends the autocomplete event and reports the
        // chosen email, with no need to press Done.
        email.setOnItemClickListener { _, _, _, _ ->
            KeyboardHelper.hide(context, email)
            ExternalApis.sendAutocompleteClickForEmail(email.text.toString())
            presenter.changeEmail(email.text.toString())
        }

        // With email-query login the company block starts visible with the CNPJ mask; otherwise it
        // starts hidden until setCompanyFieldsVisibility shows it.
        if (isLoginFlowByEmailQuery) {
            companyInformation?.setCNPJMask()
            companyInformation?.visible()
            companyInformation?.setVisibleFields()
        } else {
            companyInformation?.gone()
        }

        // The phone is required, but its required mark is not displayed.
        phone.isRequired = true
        phone.hideRequiredMark = true

        // Called last because the presenter calls back into View methods that touch the lateinit
        // fields assigned above.
        presenter.init()

        return layout
    }

    override fun onResume() {
        super.onResume()
        // Pairs with the dispose in onPause, so ExternalApis is initialized each time the screen
        // resumes.
        context?.let { ExternalApis.initialize(it) }
        // send event to send screen name to external platforms
        activity?.let {
            ExternalApis.sendScreen(it, getString(R.string.screen_name_checkout_profile))
        }
    }

    override fun onPause() {
        KeyboardHelper.hide(context, email)
        context?.let { ExternalApis.dispose(it) }
        super.onPause()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Re-running init lets the presenter rebuild the screen after the login flow, whether or
        // not the user signed in.
        if (requestCode == REQUEST_LOGIN) {
            presenter.init()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun goToNextStep() {
        // Sends the step-change event with the next label through doWhenHaveContext, then lets the
        // base class advance.
        doWhenHaveContext {
            ExternalApis.sendChangeCheckoutStep(getString(R.string.label_next))
        }
        super.goToNextStep()
    }

    /**
     * Shows a default MibevelError and then finishes the host activity.
     */
    override fun closeDueToUnexpectedState() {
        showError(MibevelError())
        activity?.finish()
    }

    /**
     * The login placeholder and the form with its next button are mutually exclusive.
     */
    override fun setLoginPlaceHolderVisibility(visible: Boolean) {
        if (visible) {
            requireLoginPlaceHolder.visible()
            allFieldsLayout.gone()
            nextButton.gone()
        } else {
            requireLoginPlaceHolder.gone()
            allFieldsLayout.visible()
            nextButton.visible()
        }
    }

    override fun setCompanyFieldsVisibility(visible: Boolean) {
        if (visible) {
            companyInformation?.visible()
            companyInformation?.setCNPJMask()
        } else {
            companyInformation?.gone()
        }
    }

    override fun showEmail(email: String) {
        this.email.setText(email)
    }

    override fun setEmailEnabled(enabled: Boolean) {
        email.isEnabled = enabled
    }

    /**
     * The click-to-open listener is added only when there are suggestions. The adapter is set even
     * for an empty list, which replaces any earlier suggestions.
     */
    override fun showEmailOptions(emails: List<String>) {
        if (emails.isNotEmpty()) {
            email.setOnClickListener {
                if (email.isPopupShowing.not()) email.showDropDown()
            }
        }
        email.setAdapter(ArrayAdapter<String>(requireContext(), R.layout.adapter_single_line, emails))
    }

    override fun showRequiredEmailError() {
        email.error = getString(R.string.error_email_not_informed)
    }

    override fun showInvalidEmailError() {
        email.error = getString(R.string.invalid_email)
    }

    override fun setClientFieldsVisibility(visible: Boolean) {
        if (visible) {
            clientFieldsLayout.visible()
        } else {
            clientFieldsLayout.gone()
        }
    }

    /**
     * Corporate fields are toggled only when corporate.enabled is true.
     */
    override fun setClientFieldsEnabled(enabled: Boolean) {
        name.isEnabled = enabled
        lastname.isEnabled = enabled
        phone.editText.isEnabled = enabled
        if (corporate.enabled) {
            corporate.check.isEnabled = enabled
            corporate.document.editText.isEnabled = enabled
            corporate.realName.isEnabled = enabled
            corporate.tradeMarkName.isEnabled = enabled
            corporate.stateInscription.isEnabled = enabled
            corporate.stateInscriptionCheck.isEnabled = enabled
        }
    }

    /**
     * A null client clears the name fields. For a corporate client the company fields are filled
     * and the company document is locked against editing.
     */
    override fun showClientData(client: ClientData?) {
        name.setText(client?.firstName)
        lastname.setText(client?.lastName)
        phone.rawValue = client?.phone

        if (client != null && client.isCorporate) {
            companyInformation?.setVisibleFields()
            companyInformation?.setCompanyInformation(client)
            companyInformation?.setEnableDocumentCompany(false)
        }
    }

    /**
     * Acts only when islogger is true and the terms config parsed. Otherwise thereIsCheckBox and
     * containsTerm keep their previous values.
     */
    override fun showCheckoutTerms(islogger: Boolean) {

        if (islogger) {
            chekoutTermsViewModel?.let {
                thereIsCheckBox = true
                showsCheckoutCheckBox(it)
            }
        }
    }

    protected open fun createPresenter(): CheckoutProfileContract.Presenter =
            CheckoutProfilePresenter(this)

    /**
     * Built from the current field contents; company data is added only while the company box is
     * checked.
     */
    protected open fun createClientData(): ClientData {
        val client = ClientData()

        client.email = email.text.toString()
        client.firstName = name.text.toString()
        client.lastName = lastname.text.toString()
        client.phone = phone.rawValue

        if (companyInformation?.isCompanyChecked == true) {
            companyInformation?.fillClientData(client)
        }

        return client
    }

    private fun isValidFields(): Boolean {
        // True means valid. The running result is passed into each validate and isValid call and
        // replaced by its return, so every enabled field is checked in turn. For example, an
        // unchecked required terms box sets false before the name is checked.
        var cancel = true

        if (containsTerm) {
            if (!checkboxTerms.isChecked) {
                checkboxTerms.error = getString(R.string.error_mandatory_field)
                cancel = false
            }
        }

        // Disabled fields are skipped, so values the presenter has locked are not validated.
        if (name.isEnabled) {
            cancel = name.validate({
                it.isNotEmpty()
            }, cancel, R.string.error_name_not_informed)
        }

        if (lastname.isEnabled) {
            cancel = lastname.validate({
                it.isNotEmpty()
            }, cancel, R.string.error_lastname_not_informed)
        }

        if (phone.editText.isEnabled) {
            cancel = phone.isValid(cancel)
        }

        if (companyInformation?.isCompanyChecked == true) {
            cancel = companyInformation?.isValid(cancel) ?: true
        }

        return cancel
    }

    private fun onClickNext() {
        // Hidden client fields mean the screen is still at the email stage, so next only submits
        // the email to the presenter.
        if (!clientFieldsLayout.isVisible) {
            presenter.changeEmail(email.text.toString())
            return
        }

        // The next step runs only after the terms call succeeds. On error the error is shown, and
        // the user stays on this screen.
        val ctr = object : CartCallback.CheckoutTermsReturn {
            override fun returnError(error: MibevelError) {
                showError(error)
            }

            override fun returnSuccess(result: MessageCheckout) {
                ExternalApis.sendChangeCheckoutStep(STEPCHECKOUT)
                presenter.onNextClick(createClientData())
            }
        }

        // When the terms checkboxes are shown, advancing waits for the terms call. Otherwise the
        // step event and onNextClick run at once.
        if (isValidFields()) {
            if (thereIsCheckBox) {
                sendCheckoutTerms(ctr)
            } else {
                ExternalApis.sendChangeCheckoutStep(STEPCHECKOUT)
                presenter.onNextClick(createClientData())
            }
        }
    }

    private fun sendCheckoutTerms(ctr: CartCallback.CheckoutTermsReturn) {
        // Each checkbox is sent as "True" when checked and as an empty string when not. The fourth
        // argument is an empty string, followed by name, last name and email.
        CartService.getInstance().addCheckout(CheckoutTerms(
                if (checkboxSaveData.isChecked) "True" else "",
                if (checkboxNews.isChecked) "True" else "",
                if (checkboxTerms.isChecked) "True" else "",
                "",
                name.text.toString(),
                lastname.text.toString(),
                email.text.toString()), ctr)
    }

    private fun onClickLogin() {
        val activity = requireActivity()
        // Uses REQUEST_LOGIN so that returning from login triggers onActivityResult and
        // presenter.init.
        RedirectController.redirect(activity, ModuleName.LOGIN, REQUEST_LOGIN, null)
    }

    private fun openAccessTerms() {
        val intent = Intent(context, AccessTermsActivity::class.java)
        // The "checkout" extra marks that the terms screen was opened from checkout.
        intent.putExtra("checkout", true)
        startActivity(intent)
    }

    /**
     * Both terms text views are shown whatever the list holds. Entries are matched by name and
     * unknown names are ignored. For example, a list with only "news" shows the news box, while
     * the terms box stays hidden and is not required.
     */
    private fun showsCheckoutCheckBox(checkoutTermsViewModel: CheckoutViewModel) {

        txtUseTerm.visibility = View.VISIBLE
        txtReadMore.visibility = View.VISIBLE

        for (checkbox in checkoutTermsViewModel.checkbox) {

            when (checkbox.name) {
                "terms" -> {
                    containsTerm = true
                    checkboxTerms.text = checkbox.title
                    checkboxTerms.visibility = View.VISIBLE
                }
                "savedata" -> {
                    checkboxSaveData.text = checkbox.title
                    checkboxSaveData.visibility = View.VISIBLE
                }
                "news" -> {
                    checkboxNews.text = checkbox.title
                    checkboxNews.visibility = View.VISIBLE
                }
            }
        }
    }
}
