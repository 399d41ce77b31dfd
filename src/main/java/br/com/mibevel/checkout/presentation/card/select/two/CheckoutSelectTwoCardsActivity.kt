/*
 * Hosts the two-card payment screen. Each of the two slots has a card label, a price field and an
 * installment label, held in parallel lists indexed 0 and 1. Tapping a card opens
 * CheckoutChooseCardActivity for that slot with installment choice disabled; the price and
 * installment actions go to the presenter. Any return from that screen makes the presenter read
 * both slots again. The presenter drives the view through the first and second setters, which all
 * use the same per-slot helpers, and a successful apply ends the screen with RESULT_OK.
 */
package br.com.mibevel.checkout.presentation.card.select.two

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.StringRes
import br.com.mibevel.base.R
import br.com.mibevel.base.widget.MibevelCartPricesFooter
import br.com.mibevel.checkout.model.PaymentCardOptionViewModel
import br.com.mibevel.checkout.model.PaymentOptionViewModel
import br.com.mibevel.checkout.presentation.card.choose.CheckoutChooseCardActivity
import br.com.mibevel.checkout.presentation.card.choose.CheckoutChooseCardInstallmentDialog
import br.com.mibevel.provider.model.CardController
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.Installment
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.dialog.MibevelDialog
import br.com.mibevel.utils.ui.extensions.putJsonExtra
import br.com.mibevel.utils.ui.fields.common.BasePriceFieldHelper
import br.com.mibevel.utils.ui.helper.InstallmentHelper
import com.google.gson.Gson

/**
 * The order paid with two cards (extra ExtraPaymentOption), the View of
 * CheckoutSelectTwoCardsContract: each card chosen on CheckoutChooseCardActivity, its price (done on
 * the keyboard gives the rest to the other card) and its installments. RESULT_OK once the cart holds
 * the payment.
 */
class CheckoutSelectTwoCardsActivity : MibevelBaseActivity(), CheckoutSelectTwoCardsContract.View {

    /**
     * Built when the activity is constructed; its calls reach views, so it is used only from
     * onCreate onward, after setContentView.
     */
    private val presenter: CheckoutSelectTwoCardsContract.Presenter = CheckoutSelectTwoCardsPresenter(this, CardController.getInstance())
    /**
     * Lazy, so findViewById runs on first use, after setContentView; index 0 is the first card and
     * 1 the second, matching the presenter's slot positions.
     */
    private val cards by lazy { listOf(R.id.two_cards_first_card, R.id.two_cards_second_card).map { findViewById<TextView>(it) } }
    /**
     * Each price EditText is wrapped in BasePriceFieldHelper, which reads and sets its raw numeric
     * value.
     */
    private val prices by lazy { listOf(R.id.two_cards_first_price, R.id.two_cards_second_price).map { BasePriceFieldHelper(findViewById<EditText>(it)) } }
    private val installments by lazy { listOf(R.id.two_cards_first_installment, R.id.two_cards_second_installment).map { findViewById<TextView>(it) } }
    private var option: PaymentOptionViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checkout_select_two_cards)
        setTitle(R.string.title_activity_two_cards)
        setDisplayHomeAsUpEnabled(true)
        // A missing extra becomes an empty string, for which Gson returns null, so option stays
        // null.
        option = Gson().fromJson(intent.getStringExtra(CheckoutChooseCardActivity.EXTRA_PAYMENT_OPTION).orEmpty(), PaymentOptionViewModel::class.java)
        // Each listener captures position, so every slot's widgets report their own index.
        for (position in 0..1) {
            cards[position].setOnClickListener {
                // The chooser opens with installment choice disabled; this screen computes each
                // card's installments from that card's own price.
                val intent = Intent(this, CheckoutChooseCardActivity::class.java)
                    .putJsonExtra(CheckoutChooseCardActivity.EXTRA_PAYMENT_OPTION, option)
                    .putExtra(CheckoutChooseCardActivity.EXTRA_CARD_POSITION, position)
                    .putExtra(CheckoutChooseCardActivity.EXTRA_DISABLE_INSTALLMENT_SELECTION, true)
                startActivityForResult(intent, REQUEST_CHOOSE_CARD)
            }
            // Any editor action commits the price. A value that gives no number is ignored, and
            // returning false leaves the action unconsumed.
            prices[position].editText.setOnEditorActionListener { _, _, _ ->
                prices[position].getRawValueFloat()?.let { presenter.changeCardPrice(position, it) }
                false
            }
            installments[position].setOnClickListener { presenter.openInstallmentOptions(position) }
        }
        findViewById<View>(R.id.two_cards_apply).setOnClickListener { presenter.onApplyClick() }
        // init runs after all listeners are set; option may be null.
        presenter.init(option)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The presenter reads both slots again whatever the result code, because the chooser
        // writes straight into CardController.
        if (requestCode == REQUEST_CHOOSE_CARD) presenter.onChangeCard() else super.onActivityResult(requestCode, resultCode, data)
    }

    private fun setCard(position: Int, paymentCard: PaymentCardOptionViewModel?, maskPrice: String) {
        // A chosen card shows the brand name, four dots and its last four digits; an empty slot
        // shows the choose label.
        cards[position].text = paymentCard?.let { "${it.brand?.name.orEmpty()} •••• ${it.card.cardNumber.orEmpty().takeLast(4)}" } ?: getString(R.string.label_choose_card)
        // The hint is the currency text the presenter passes.
        prices[position].hint = maskPrice
    }

    private fun setInstallment(position: Int, installment: Installment?) {
        installments[position].text = installment?.let { InstallmentHelper.getFormattedInstallment(this, it) } ?: getString(R.string.label_installment_text)
    }

    private fun setVisibility(view: View, visible: Boolean) {
        // GONE also frees the view's layout space.
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun showError(@StringRes message: Int) {
        MibevelDialog(this, MibevelDialog.Type.ERROR).apply {
            setTitle(R.string.title_oops)
            setDescription(message)
            show()
        }
    }

    /**
     * Each first and second setter forwards to the slot helper with index 0 or 1.
     */
    override fun setFirstCard(paymentCard: PaymentCardOptionViewModel?, maskPrice: String) = setCard(0, paymentCard, maskPrice)
    override fun setFirstCardInstallment(installment: Installment?) = setInstallment(0, installment)
    override fun setFirstCardInstallmentVisibility(visible: Boolean) = setVisibility(installments[0], visible)
    override fun setFirstCardPrice(price: Float) = prices[0].setRawValue(price)
    override fun setFirstCardPriceVisibility(visible: Boolean) = setVisibility(prices[0].editText, visible)

    override fun setSecondCard(paymentCard: PaymentCardOptionViewModel?, maskPrice: String) = setCard(1, paymentCard, maskPrice)
    override fun setSecondCardInstallment(installment: Installment?) = setInstallment(1, installment)
    override fun setSecondCardInstallmentVisibility(visible: Boolean) = setVisibility(installments[1], visible)
    override fun setSecondCardPrice(price: Float) = prices[1].setRawValue(price)
    override fun setSecondCardPriceVisibility(visible: Boolean) = setVisibility(prices[1].editText, visible)

    override fun setFooterInformation(cart: Cart) = findViewById<MibevelCartPricesFooter>(R.id.two_cards_footer).setCart(cart)

    override fun showErrorCardPriceCanNotBeEqualToZero() = showError(R.string.error_card_price_zero)
    override fun showErrorCardPriceCanNotBeGreaterOrEqualTotalValue() = showError(R.string.error_card_price_total)
    override fun showErrorRequireFirstCard() = showError(R.string.error_require_first_card)
    override fun showErrorRequireFirstCardInstallment() = showError(R.string.error_require_first_card_installment)
    override fun showErrorRequireFirstCardPrice() = showError(R.string.error_require_first_card_price)
    override fun showErrorRequireSecondCard() = showError(R.string.error_require_second_card)
    override fun showErrorRequireSecondCardInstallment() = showError(R.string.error_require_second_card_installment)
    override fun showErrorRequireSecondCardPrice() = showError(R.string.error_require_second_card_price)
    /**
     * Both slots show the same message.
     */
    override fun showRequireInstallmentSelection(cardPosition: Int) = showError(R.string.error_installments_not_found)

    override fun openInstallmentOptions(cardPosition: Int, options: List<Installment?>, selected: Int) {
        // Nulls are dropped; a pick passes the slot, the picked index and the item to the
        // presenter.
        CheckoutChooseCardInstallmentDialog(this, options.filterNotNull(), selected).apply {
            listener = object : CheckoutChooseCardInstallmentDialog.Listener {
                override fun onSelect(position: Int, item: Installment) {
                    presenter.selectInstallment(cardPosition, position, item)
                }
            }
        }.show()
    }

    override fun onFinishChangePrice() {
        // Clearing focus ends editing of the price field once both prices are shown.
        currentFocus?.clearFocus()
    }

    override fun onFinishApplySuccess() {
        setResult(RESULT_OK)
        finish()
    }

    companion object {
        /**
         * Request code that identifies the chooser's result in onActivityResult.
         */
        private const val REQUEST_CHOOSE_CARD = 658
    }
}
