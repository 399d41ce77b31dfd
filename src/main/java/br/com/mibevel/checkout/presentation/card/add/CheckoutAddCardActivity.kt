/*
 * Collects a card in masked fields and redraws the CreditCardView preview on every edit, while the
 * presenter decides the brand list, the masks, which fields show and what is prefilled. onCreate
 * decodes the PaymentOptionViewModel from the intent and calls presenter.init, and the presenter
 * answers through the configure, fill and set methods. Typing the number asks the presenter to
 * detect a brand. Saving validates the shown fields and hands the typed card to the presenter,
 * which ends in onSaveCardSuccess or in a close. Each brand's radio button uses its list index as
 * its id, and that index links the checked button, options and the card's brand.
 */
package br.com.mibevel.checkout.presentation.card.add

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.core.widget.doAfterTextChanged
import br.com.mibevel.base.R
import br.com.mibevel.base.widget.CreditCardView
import br.com.mibevel.checkout.model.PaymentCardBrandViewModel
import br.com.mibevel.checkout.model.PaymentOptionViewModel
import br.com.mibevel.checkout.presentation.card.choose.CheckoutChooseCardActivity
import br.com.mibevel.provider.model.CardController
import br.com.mibevel.provider.model.CreditCard
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.dialog.MibevelDialog
import br.com.mibevel.utils.ui.fields.FieldHelper
import br.com.mibevel.utils.ui.fields.common.BaseCardValidateFieldHelper
import br.com.mibevel.utils.ui.fields.common.BaseFieldHelper
import br.com.mibevel.utils.ui.fields.common.BaseNumericMaskFieldHelper
import com.google.gson.Gson

/**
 * A new card, or one typed in this checkout to edit (extra ExtraPaymentCard, at ExtraCardPosition),
 * the View of CheckoutAddCardContract; the card is drawn as it is typed. Returns ExtraCardPosition.
 */
class CheckoutAddCardActivity : MibevelBaseActivity(), CheckoutAddCardContract.View {

    /**
     * The views are looked up lazily, so no lookup happens before setContentView in onCreate.
     */
    private val presenter: CheckoutAddCardContract.Presenter = CheckoutAddCardPresenter(this, CardController.getInstance())
    private val brands by lazy { findViewById<RadioGroup>(R.id.add_card_brands) }
    private val preview by lazy { findViewById<CreditCardView>(R.id.add_card_preview) }
    /**
     * The field starts with a 16-digit mask, which configureCardNumberMask replaces once a brand
     * is known.
     */
    private val number by lazy { BaseNumericMaskFieldHelper(findViewById<EditText>(R.id.add_card_number), "#### #### #### ####") }
    private val name by lazy { BaseFieldHelper(findViewById<EditText>(R.id.add_card_name)) }
    private val document by lazy { FieldHelper.Utils.getInstance().forDocument(findViewById(R.id.add_card_document)) }
    private val code by lazy { BaseNumericMaskFieldHelper(findViewById<EditText>(R.id.add_card_code), "###") }
    private val validate by lazy { BaseCardValidateFieldHelper(findViewById<EditText>(R.id.add_card_validate)) }
    /**
     * Holds the brands in radio-button order, so index i is both the position in this list and the
     * id of that RadioButton.
     */
    private var options = listOf<PaymentCardBrandViewModel>()
    /**
     * This is true only while configureCardNumberMask rewrites the number, so the text change it
     * causes does not start another brand lookup.
     */
    private var changingMask = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checkout_add_card)
        setTitle(R.string.title_activity_add_card)
        setDisplayHomeAsUpEnabled(true)
        // FLAG_SECURE keeps the card data out of screenshots and out of the recent-apps preview.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        validate.errorInvalidDate = getString(R.string.error_invalid_card_validate)
        // A date that can't be read and a date that doesn't match the pattern show the same
        // message.
        validate.errorDoesNotMatch = validate.errorInvalidDate
        code.errorIsRequiredField = getString(R.string.error_credit_card_code_empty)
        code.errorDoesNotMatch = getString(R.string.error_credit_card_code_invalid)
        // Edits to the name or the validity date only redraw the preview.
        listOf(name.editText, validate.editText).forEach { it.doAfterTextChanged { preview.setCard(typedCard()) } }
        number.editText.doAfterTextChanged {
            // The brand is looked for once the text is set, and not when a new mask rewrites it.
            if (!changingMask) number.editText.post { presenter.onCardNumberChange(number.editText.text.toString()) }
            // The preview redraws on every change, mask rewrites included, so it always shows the
            // current text.
            preview.setCard(typedCard())
        }
        // The checked id is used as an index into options. A cleared group gives -1, which
        // getOrNull ignores, as it ignores any id past the end of the list.
        brands.setOnCheckedChangeListener { _, id -> options.getOrNull(id)?.let { presenter.selectBrandOption(it) } }
        findViewById<View>(R.id.add_card_save).setOnClickListener { onSaveClick() }
        // A missing extra becomes an empty string, for which Gson returns null, and the screen
        // then closes.
        val payment = Gson().fromJson(intent.getStringExtra(CheckoutChooseCardActivity.EXTRA_PAYMENT_OPTION).orEmpty(), PaymentOptionViewModel::class.java)
        // When no card position is passed, the presenter gets -1.
        if (payment == null) closeDueToNotConfiguredPaymentType() else presenter.init(payment, intent.getIntExtra(CheckoutChooseCardActivity.EXTRA_CARD_POSITION, -1))
    }

    /**
     * Builds the card from the current field values. brand is the id of the checked option, or 0
     * when nothing is checked: with options [A (id 2), B (id 5)] and the second button checked,
     * brand is 5.
     */
    private fun typedCard() = CreditCard().apply {
        cardNumber = number.rawValue
        holderName = name.rawValue
        document = this@CheckoutAddCardActivity.document.rawValue
        dueDate = validate.editText.text.toString()
        cvv = code.rawValue
        brand = options.getOrNull(brands.checkedRadioButtonId)?.id ?: 0
    }

    private fun onSaveClick() {
        val fields = listOf(name, document, validate, code).filter { it.isRequired }
        // map runs before all, so every required field is validated and shows its own error
        // instead of the check stopping at the first failure.
        if (fields.map { it.isValid(true) }.all { it }) presenter.onSaveChanges(typedCard())
    }

    private fun show(field: FieldHelper, enabled: Boolean) {
        // Hiding a field also removes it from the required set. Visibility is set on the
        // EditText's grandparent, so the whole row around the field is hidden.
        field.isRequired = enabled
        (field.editText.parent.parent as View).visibility = if (enabled) View.VISIBLE else View.GONE
    }

    override fun getViewContext(): Context = this

    override fun setBrandOptions(options: List<PaymentCardBrandViewModel>) {
        this.options = options
        brands.removeAllViews()
        // typedCard and the checked-change listener both rely on these index ids, which are
        // reassigned each time the presenter sends a new list.
        options.forEachIndexed { index, option -> brands.addView(RadioButton(this).apply { id = index; text = option.name }) }
    }

    override fun setCardReaderVisibility(visible: Boolean) {
        findViewById<View>(R.id.add_card_reader).visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun setSelectedCardBrand(position: Int) {
        // The button is checked only when it differs from the current one, which avoids firing the
        // listener and calling selectBrandOption again for the same brand.
        if (brands.checkedRadioButtonId != position) brands.check(position)
    }

    override fun showErrorBrandNotSelected() {
        MibevelDialog(this, MibevelDialog.Type.ERROR).apply {
            setTitle(R.string.title_oops)
            setDescription(R.string.error_card_brand_not_selected)
            show()
        }
    }

    override fun showErrorInvalidCardNumberForSelectedBrand() {
        number.editText.error = getString(R.string.error_invalid_card_number)
    }

    override fun showErrorInvalidCardCodeForSelectedBrand() {
        code.editText.error = getString(R.string.error_credit_card_code_invalid)
    }

    override fun configureCardNumberMask(mask: String) {
        // The flag is set around the mask change, so the text event it causes skips the brand
        // lookup; the preview then takes the new mask and redraws.
        changingMask = true
        number.changeMask(mask)
        changingMask = false
        preview.mask = mask
        preview.setCard(typedCard())
    }

    override fun configureCardName(enabled: Boolean) = show(name, enabled)

    override fun fillCardName(name: String) {
        this.name.rawValue = name
    }

    override fun configureCardDocument(enabled: Boolean) = show(document, enabled)

    override fun fillCardDocument(document: String) {
        this.document.rawValue = document
    }

    override fun configureCardCode(enabled: Boolean, mask: String, title: String, icon: Boolean) {
        show(code, enabled)
        code.changeMask(mask)
        // An empty title falls back to the default hint.
        code.hint = title.ifEmpty { getString(R.string.default_credit_card_code_hint) }
    }

    override fun fillCardCode(code: String) {
        this.code.rawValue = code
    }

    override fun configureCardValidate(enabled: Boolean) = show(validate, enabled)

    override fun fillCardValidate(validate: String) {
        this.validate.rawValue = validate
    }

    override fun fillCardNumber(number: String) {
        this.number.rawValue = number
    }

    override fun onSaveCardSuccess(position: Int) {
        // The card position goes back to the caller under the same extra key it arrived with.
        setResult(RESULT_OK, Intent().putExtra(CheckoutChooseCardActivity.EXTRA_CARD_POSITION, position))
        finish()
    }

    /**
     * Both closes finish without calling setResult, so the caller receives RESULT_CANCELED.
     */
    override fun closeDueToNotConfiguredPaymentType() = finish()

    override fun closeDueToEmptyMethodOptions() = finish()
}
