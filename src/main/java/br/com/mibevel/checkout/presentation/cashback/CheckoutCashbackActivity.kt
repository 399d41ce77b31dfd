/*
 * Lets a logged-in customer choose how much cashback balance to apply to the current cart, and
 * returns that choice to the calling screen as an activity result. On creation, init checks the
 * network, then either binds the views and asks the presenter for the balance, or starts login.
 * The presenter replies through setTextsBalance, which also sets the limit that each text edit is
 * checked against. Using the cashback returns RESULT_OK with the customer document and the entered
 * value.
 */
package br.com.mibevel.checkout.presentation.cashback

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.widget.Button
import android.widget.TextView

import br.com.mibevel.base.LoginActivity
import br.com.mibevel.base.R
import br.com.mibevel.base.cashback.CashbackHelper
import br.com.mibevel.base.utils.Methods
import br.com.mibevel.cart.manager.CartManager
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.utils.base.ClientUtils
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.dialog.MibevelDialog
import br.com.mibevel.utils.ui.extensions.toCurrency
import br.com.mibevel.utils.ui.extensions.toCurrencyFloat
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.fields.common.BasePriceFieldHelper
import br.com.mibevel.utils.ui.widget.MibevelInformationView

import com.google.android.material.textfield.TextInputEditText

class CheckoutCashbackActivity : MibevelBaseActivity(), CheckoutCashbackContract.View {
    private val presenter: CheckoutCashbackContract.Presenter = CheckoutCashbackPresenter(this)
    /**
     * Read once, when the activity is built; the total, the preset value and getCashbackValue use
     * this snapshot, while init fetches the cart again for the presenter.
     */
    private val cart : Cart? = CartManager.getCart()

    private lateinit var btnUse : Button
    private lateinit var btnInfo : Button
    private lateinit var inputValue : TextInputEditText
    private lateinit var textValuePrice : TextView
    private lateinit var textBalanceAvailable : TextView
    private lateinit var textInformation : MibevelInformationView

    /**
     * Upper bound for the entered value; it stays 0 until setTextsBalance runs, so any positive
     * entry typed before the balance arrives is flagged as too high.
     */
    private var balanceCashbackLimit = 0f

    private var basePriceFieldHelper: BasePriceFieldHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checkout_cashback)
        title = resources.getString(R.string.paymento_cashback)
        setDisplayHomeAsUpEnabled(true)
        init()
    }

    /**
     * In the shown code only login() starts an activity for a result, so RESULT_OK re-runs init
     * with the new session; any other result closes the screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            init()
        } else finish()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_cashback_remove, menu)
        if (menu != null) {
            menu.findItem(R.id.btn_remove_cashback)?.icon = tintNavigationIcon(menu.findItem(R.id.btn_remove_cashback).icon)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.btn_remove_cashback) {
            openDialogRemoveCashback()
            return true
        } else super.onOptionsItemSelected(item)
    }

    private fun init(){
        when {
            !Methods.isNetworkConnected(context) -> {
                // showToastError also finishes the activity, so without a network the screen
                // closes at once.
                showToastError(MibevelError(-2))
            }
            isLogged() -> {
                loadEssentials()
                // The views must be bound before this call, because the presenter answers through
                // setTextsBalance, which writes to the lateinit textBalanceAvailable.
                presenter.getCashbackBalance(CartManager.getCart())
            }
            else -> {
                login()
            }
        }
    }

    private fun isLogged() = ClientUtils.get() != null

    private fun loadEssentials(){
        textBalanceAvailable = findViewById(R.id.text_balance_available)
        inputValue = findViewById(R.id.input_value)
        textValuePrice = findViewById(R.id.text_value_price)
        btnInfo = findViewById(R.id.btn_info)
        btnUse = findViewById(R.id.btn_use)
        textInformation = findViewById(R.id.attachment_warn)

        // The banner is changed only when there is text; otherwise it keeps the visibility set in
        // the layout.
        if (CashbackHelper.informationText.isNotEmpty()) {
            textInformation.visible()
            textInformation.setDescription(CashbackHelper.informationText)
            textInformation.showIcon(false)
        }
        btnInfo.setOnClickListener {
            showInfoDialog()
        }
        btnUse.setOnClickListener {
            useCashback()
        }
        // With no cart, the total shows as zero.
        textValuePrice.text = (cart?.total ?: 0f).toCurrency()

        basePriceFieldHelper = BasePriceFieldHelper(inputValue)
        basePriceFieldHelper?.rawValue = inputValue.text.toString()
        // Pre-fills the field from a cashback gift card already in the cart; this happens before
        // the watcher is attached, so it is not checked against the balance limit.
        if(getCashbackValue() > 0f) inputValue.setText(getCashbackValue().toCurrency())

        // Sets the starting button state, since the watcher only reacts to later edits.
        if(inputValue.text.toString().toCurrencyFloat() > 0f) {
            enableUseButton()
        }else {
            disableUseButton()
        }

        inputValue.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The zero check runs first and the limit check second, so the limit check can
                // disable the button again. With a balance of 20, typing 25 first enables the
                // button, then shows the error and disables it; typing 15 leaves it enabled.
                if(s.toString().toCurrencyFloat() == 0f){
                    disableUseButton()
                }else enableUseButton()

                if (balanceCashbackLimit < s.toString().toCurrencyFloat()) {
                    inputValue.error = "Por favor, informe um valor menor que o valor máximo"
                    disableUseButton()
                }

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })
    }

    /**
     * Every reported error closes the screen; a null error falls back to MibevelError(-1).
     */
    override fun showToastError(error: MibevelError?) {
        showError(error ?: MibevelError(-1))
        finish()
    }

    override fun setTextsBalance(value: Float) {
        textBalanceAvailable.text = value.toCurrency()
        // Kept as the maximum that the text watcher accepts.
        balanceCashbackLimit = value
    }

    override fun disableUseButton() {
        btnUse.isEnabled = false
        btnUse.alpha = .5f
    }

    override fun enableUseButton() {
        btnUse.isEnabled = true
        btnUse.alpha = 1f
    }

    override fun login() {
        startActivityForResult(Intent(context, LoginActivity::class.java), REQUEST_CODE_LOGIN)
    }

    /**
     * Uses the first gift card whose provider matches the configured cashback provider, and falls
     * back to 0 when the cart, payment, gift cards or a match are absent.
     */
    private fun getCashbackValue() = cart?.payment?.giftCards?.firstOrNull { CheckoutCashbackHelper.getValidateCashback(it) }?.value ?: 0f

    private fun useCashback(){
        val intent = Intent()
        // The document of the logged-in client, or null when no client is stored.
        intent.putExtra(EXTRA_CODE, ClientUtils.get()?.document)
        intent.putExtra(EXTRA_VALUE, getValue())
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun removeCashback(){
        val intent = Intent()
        intent.putExtra(EXTRA_CODE, ClientUtils.get()?.document)
        // A canceled result with the code tells the caller to drop the cashback
        setResult(Activity.RESULT_CANCELED, intent)
        finish()
    }

    private fun getDescriptionDialogInfo(): String{
        return getString(R.string.description_dialog_cashback)
    }

    private fun getValue(): Float{
        return inputValue.text.toString().toCurrencyFloat()
    }

    private fun showInfoDialog(){
        val dialog = MibevelDialog(this, MibevelDialog.Type.INFORMATION)
        dialog.setTitle(R.string.info_balance)
        dialog.setDescription(getDescriptionDialogInfo())
        dialog.setOkText(R.string.label_continue_evaluation_dialog)
        dialog.show()
    }

    private fun openDialogRemoveCashback(){
        val dialog = MibevelDialog(context, MibevelDialog.Type.WARNING)
        // Not cancelable, so it closes only through its buttons; OK removes the cashback and also
        // closes the screen.
        dialog.setCancelable(false)
        dialog.setTitle(CashbackHelper.paymentTitle)
        dialog.setDescription(CashbackHelper.textPaymentText)
        dialog.setOkText(R.string.yes_text)
        dialog.setCancelText(R.string.label_cancel)
        dialog.setOnOkClickListener { removeCashback() }
        dialog.setOnCancelClickListener { dialog.dismiss() }
        dialog.show()
    }

    companion object {
        /**
         * Keys that the calling screen reads from the result intent.
         */
        const val EXTRA_CODE = "code"
        const val EXTRA_VALUE = "value"
        private const val REQUEST_CODE_LOGIN = 1
    }

}
