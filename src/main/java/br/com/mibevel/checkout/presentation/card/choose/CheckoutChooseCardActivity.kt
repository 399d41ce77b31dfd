/*
 * Lets the user pick a saved payment card from a swipeable pager, enter its security code and
 * choose an installment plan, then returns that choice to the screen that opened it. The activity
 * is a passive view: it reads the payment option, starting card position and installment flag from
 * intent extras and hands them to the presenter. It then forwards page swipes, menu taps and
 * button clicks to the presenter, which calls back through the View methods to fill the pager, set
 * up the code field, show installments and open dialogs. Adding and editing a card both go through
 * CheckoutAddCardActivity for a result, and applying writes the result extras and finishes.
 */
package br.com.mibevel.checkout.presentation.card.choose

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import br.com.mibevel.base.R
import br.com.mibevel.base.widget.MibevelCartPricesFooter
import br.com.mibevel.checkout.manager.CheckoutPaymentManager
import br.com.mibevel.checkout.model.PaymentCardOptionViewModel
import br.com.mibevel.checkout.model.PaymentMethodViewModel
import br.com.mibevel.checkout.model.PaymentOptionViewModel
import br.com.mibevel.checkout.presentation.card.add.CheckoutAddCardActivity
import br.com.mibevel.externalapis.ExternalLog
import br.com.mibevel.provider.model.CardController
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.Installment
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.dialog.MibevelDialog
import br.com.mibevel.utils.ui.extensions.getPx
import br.com.mibevel.utils.ui.extensions.putJsonExtra
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.fields.common.BaseNumericMaskFieldHelper
import br.com.mibevel.utils.ui.helper.InstallmentHelper
import br.com.mibevel.utils.ui.widget.MibevelButton

import com.google.gson.Gson

open class CheckoutChooseCardActivity : MibevelBaseActivity(), CheckoutChooseCardContract.View {

    private val cardList: ViewPager by lazy { findViewById<ViewPager>(R.id.choose_card_list) }
    /**
     * The adapter takes method references on the presenter, so using the adapter for the first
     * time also creates the lazy presenter.
     */
    private val cardAdapter: CheckoutChooseCardAdapter by lazy { CheckoutChooseCardAdapter(CheckoutPaymentManager.getInstance(), presenter::openEditCard, presenter::openRemoveCard) }

    private val codeBox: View by lazy { findViewById<View>(R.id.choose_card_code_box) }
    private val codeIcon: View by lazy { findViewById<View>(R.id.choose_card_code_icon) }
    /**
     * The "###" mask is only the starting mask; configureCardCode replaces it with the mask the
     * presenter supplies.
     */
    private val code: BaseNumericMaskFieldHelper by lazy { BaseNumericMaskFieldHelper(findViewById<EditText>(R.id.choose_card_code), "###") }

    private val installmentBox: View by lazy { findViewById<View>(R.id.choose_card_installment_box) }
    private val installment: TextView by lazy { findViewById<TextView>(R.id.choose_card_installment) }

    private val priceFooter: MibevelCartPricesFooter by lazy { findViewById<MibevelCartPricesFooter>(R.id.choose_card_cart_footer) }
    private val apply: MibevelButton by lazy { findViewById<MibevelButton>(R.id.choose_card_apply) }

    /**
     * Built through createPresenter, which is open so that a subclass can supply its own
     * presenter.
     */
    private val presenter: CheckoutChooseCardContract.Presenter by lazy { createPresenter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checkout_choose_card)
        setTitle(R.string.title_activity_my_cards)
        setDisplayHomeAsUpEnabled(true)

        // FLAG_SECURE stops screenshots and hides the window contents in the recent-apps preview,
        // because card data is shown here.
        window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE)

        // If the extra is missing or the JSON fails to parse, option ends up null and the screen
        // closes below.
        val option: PaymentOptionViewModel? = try {
            Gson().fromJson(intent.getStringExtra(EXTRA_PAYMENT_OPTION) ?: "", PaymentOptionViewModel::class.java)
        } catch (e: Exception) {
            null
        }
        // Without this extra the pager starts on the first card.
        val position = intent.getIntExtra(EXTRA_CARD_POSITION, 0)
        val disableInstallmentSelection = intent.getBooleanExtra(EXTRA_DISABLE_INSTALLMENT_SELECTION, false)

        // Listeners and the presenter are only set up with a valid option. Otherwise the failure
        // is logged and the activity finishes before any presenter call.
        if (option != null) {
            installmentBox.setOnClickListener { onSelectInstallmentClick() }
            apply.setOnClickListener { onApplyClick() }

            code.hideRequiredMark = true
            code.errorIsRequiredField = getString(R.string.error_credit_card_code_empty)
            code.errorDoesNotMatch = getString(R.string.error_credit_card_code_invalid)

            cardList.pageMargin = getPx(16)
            // Posted so it runs after layout, when the pager width is known. The side padding
            // centres one card and lets its neighbours peek in. For example, a width of 1080 px
            // and a card width of 900 px give 90 px on each side.
            cardList.post {
                val padding = (cardList.width - resources.getDimensionPixelSize(R.dimen.credit_card_view_width_final)) / 2
                cardList.setPadding(padding, 0, padding, 0)
            }
            cardList.adapter = cardAdapter
            cardList.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    //Only handle on the OnPageSelected
                }

                // Only a settled page selection is reported, so scrolling through intermediate
                // offsets never changes the selected card.
                override fun onPageSelected(position: Int) {
                    presenter.selectCard(position)
                }

                override fun onPageScrollStateChanged(state: Int) {
                    //Only handle on the OnPageSelected
                }
            })

            // Called last, because the presenter answers by calling showCardList and the other
            // view methods, which need the adapter and listeners in place.
            presenter.init(option, position, disableInstallmentSelection)
        } else {
            ExternalLog.e(javaClass.simpleName, "Can not initialize screen without PaymentOption")
            finish()
        }

    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // With a null menu the elvis branch returns false, so no options menu is shown.
        menu?.add(R.string.title_activity_add_card)?.apply {
            icon = tintNavigationIcon(ContextCompat.getDrawable(context, R.drawable.ic_add))
            setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
            setOnMenuItemClickListener {
                presenter.openAddCard()
                true
            }
        } ?: return false
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_START_ADD_CARD) {
            // resultCode is not checked. If data or the extra is absent, the presenter receives -1
            // as the card position.
            presenter.onStartAddCardResult(data?.getIntExtra(EXTRA_CARD_POSITION, -1) ?: -1)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * cardPosition is not put in the intent here, unlike startEditCard. So the add screen gets
     * only the payment option, and that is what tells it to add rather than edit.
     */
    override fun startAddCard(option: PaymentOptionViewModel, cardPosition: Int) {
        val intent = Intent(context, CheckoutAddCardActivity::class.java)
        intent.putJsonExtra(EXTRA_PAYMENT_OPTION, option)
        startActivityForResult(intent, REQUEST_START_ADD_CARD)
    }

    override fun startEditCard(option: PaymentOptionViewModel, paymentCardOptionViewModel: PaymentCardOptionViewModel, cardPosition: Int) {
        val intent = Intent(context, CheckoutAddCardActivity::class.java)
        intent.putJsonExtra(EXTRA_PAYMENT_OPTION, option)
        intent.putJsonExtra("ExtraPaymentCard", paymentCardOptionViewModel)
        intent.putExtra(EXTRA_CARD_POSITION, cardPosition)
        startActivityForResult(intent, REQUEST_START_ADD_CARD)
    }

    override fun closeDueToNotHavingCardOption() {
        finish()
    }

    override fun showCardList(cards: List<PaymentCardOptionViewModel>, selected: Int) {
        cardAdapter.setCards(cards)
        // A valid index scrolls there with animation. Any other index jumps to the first page
        // without animation; for example, 3 cards with selected 5 show page 0.
        if (selected in 0 until cards.size) {
            cardList.setCurrentItem(selected, true)
        } else {
            cardList.setCurrentItem(0)
        }
    }

    override fun configureCardCode(enabled: Boolean, mask: String, title: String?, icon: Boolean) {
        val defaultTitle = title ?: getString(R.string.default_credit_card_code_hint)

        if (enabled) codeBox.visible() else codeBox.gone()
        if (icon) codeIcon.visible() else codeIcon.gone()

        // The raw digits are saved before changeMask and written back after it, so a code already
        // typed is kept when the mask changes.
        code.isRequired = enabled
        val rawValue = code.rawValue
        code.changeMask(mask)
        code.rawValue = rawValue
        code.hint = defaultTitle
    }

    override fun fillCardCode(s: String?) {
        code.rawValue = s
    }

    override fun setFooterPrice(cart: Cart) {
        priceFooter.setCart(cart)
    }

    override fun openInstallmentOptions(options: List<Installment>, selected: Int) {
        // Only the chosen Installment is passed on; the dialog's position argument is ignored.
        CheckoutChooseCardInstallmentDialog(context, options, selected).apply {
            listener = object : CheckoutChooseCardInstallmentDialog.Listener {
                override fun onSelect(position: Int, item: Installment) {
                    presenter.selectInstallment(item)
                }
            }
        }.show()
    }

    override fun showRequireInstallmentSelection() {
        MibevelDialog(context, MibevelDialog.Type.ERROR).apply {
            setTitle(R.string.title_oops)
            setDescription(R.string.error_installments_not_found)
            iconVisibility = false
        }.show()
    }

    /**
     * The installment extra is only written when one was chosen, so the caller must treat its
     * absence as no installment.
     */
    override fun onFinishApplySelectedCard(position: Int, method: PaymentMethodViewModel, selectedInstallment: Installment?) {
        val intent = Intent()
        intent.putExtra(EXTRA_CARD_POSITION, position)
        intent.putJsonExtra(EXTRA_SELECTED_PAYMENT, method)
        if (selectedInstallment != null) intent.putJsonExtra(EXTRA_SELECTED_INSTALLMENT, selectedInstallment)
        setResult(RESULT_OK, intent)
        finish()
    }

    override fun showCreditCardDialogSuccess() {
        MibevelDialog(this, MibevelDialog.Type.SUCCESS).apply {
            setTitle(R.string.label_success)
            setTitleColor(R.color.success_dialog)
            setDescription(R.string.dialog_deleted_credit_card)
            // After a successful card removal, pressing OK closes the whole screen. The error
            // dialog below leaves the screen open.
            setOnOkClickListener {
                finish()
            }
            show()
        }
    }

    override fun showCreditCardDialogError() {
        MibevelDialog(this, MibevelDialog.Type.ERROR).apply {
            setTitleColor(R.color.error_dialog)
            setTitle(R.string.label_error)
            setDescription(R.string.dialog_deleted_credit_card_error)
            show()
        }
    }

    override fun showSelectedInstallment(selectedInstallment: Installment?) {
        if (selectedInstallment == null) {
            // With no installment chosen, the box shows the generic installment label instead of a
            // formatted value.
            installment.setText(R.string.label_installment_text)
        } else {
            installment.text = InstallmentHelper.getFormattedInstallment(context, selectedInstallment)
        }
    }

    override fun setInstallmentOptionsVisibility(visible: Boolean) {
        if (visible) installmentBox.visible() else installmentBox.gone()
    }

    //region Helpers
    protected open fun createPresenter(): CheckoutChooseCardContract.Presenter {
        return CheckoutChooseCardPresenter(this, CardController.getInstance())
    }

    /**
     * The code is only checked when configureCardCode marked it required, that is, when the code
     * field is enabled.
     */
    private fun isValid(): Boolean {
        //Check card data
        if (code.isRequired) if (!code.isValid(true)) return false
        return true
    }

    private fun onApplyClick() {
        if (isValid()) {
            // The code is sent only when required; otherwise null is passed even if digits were
            // typed earlier.
            presenter.applySelectedCard(if (code.isRequired) code.rawValue else null)
        }
    }

    private fun onSelectInstallmentClick() {
        presenter.openInstallmentOptions()
    }
    //endregion

    companion object {
        /**
         * These keys are shared with callers and with CheckoutAddCardActivity for both requests
         * and results. The edit card is sent under the literal "ExtraPaymentCard" instead.
         */
        const val EXTRA_PAYMENT_OPTION = "ExtraPaymentOption"
        const val EXTRA_CARD_POSITION = "ExtraCardPosition"
        const val EXTRA_DISABLE_INSTALLMENT_SELECTION = "ExtraDisableInstallmentSelection"

        const val EXTRA_SELECTED_PAYMENT = "ExtraSelectedPayment"
        const val EXTRA_SELECTED_INSTALLMENT = "ExtraSelectedInstallment"

        /**
         * Add and edit use this same request code, so onActivityResult cannot tell them apart and
         * sends both to onStartAddCardResult.
         */
        private const val REQUEST_START_ADD_CARD = 657
    }

}
