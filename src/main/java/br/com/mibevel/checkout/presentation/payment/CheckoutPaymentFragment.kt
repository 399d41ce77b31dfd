/*
 * Builds the payment step from the cart that CartRepository holds. It adds one button per option
 * the manager offers and shows the name of the selected option. Choosing an option opens a card
 * chooser, the two-card screen or the customer-credit redirect for a result, or sets the payment
 * at once. Card results and direct choices go through setPayment, which posts a PaymentRequest,
 * stores the cart that comes back and redraws. Other results only redraw from the cart as it
 * stands.
 */
package br.com.mibevel.checkout.presentation.payment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import br.com.mibevel.base.R
import br.com.mibevel.base.controller.CustomerCreditController
import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.cartpresenter.CartCallback
import br.com.mibevel.cartpresenter.CartService
import br.com.mibevel.checkout.manager.CheckoutPaymentManager
import br.com.mibevel.checkout.model.PaymentMethodViewModel
import br.com.mibevel.checkout.presentation.base.CheckoutBaseFragment
import br.com.mibevel.checkout.presentation.card.choose.CheckoutChooseCardActivity
import br.com.mibevel.checkout.presentation.card.select.two.CheckoutSelectTwoCardsActivity
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.CreditCard
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.PaymentRequest
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.extensions.putJsonExtra
import com.google.gson.Gson

/**
 * The payment step: the payment that the cart holds and the ways to pay it (a card, two cards, the
 * client's credit, or one chosen at once); next goes on to the review.
 */
class CheckoutPaymentFragment : CheckoutBaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val layout = inflater.inflate(R.layout.fragment_checkout_payment, container, false)
        layout.findViewById<View>(R.id.checkout_payment_next).setOnClickListener { goToNextStep() }
        val methods = layout.findViewById<ViewGroup>(R.id.checkout_payment_methods)
        // The buttons are built once, from the options at view creation; choose looks its option
        // up again by id, so a button whose option is gone does nothing.
        CheckoutPaymentManager.getInstance().getPaymentOptions(CartRepository.getInstance().cart).forEach { option ->
            methods.addView(Button(inflater.context).apply {
                text = option.name
                setOnClickListener { choose(option.id) }
            })
        }
        showPayment(layout)
        return layout
    }

    private fun showPayment(layout: View) {
        val payment = CheckoutPaymentManager.getInstance().getSelectedPaymentOption(CartRepository.getInstance().cart)
        layout.findViewById<TextView>(R.id.checkout_payment_name).text = payment?.name ?: getString(R.string.checkout_payment_none)
        // With no selected option the name falls back to the "none" string and next is disabled,
        // so the step cannot advance without a payment.
        layout.findViewById<View>(R.id.checkout_payment_next).isEnabled = payment != null
    }

    /** The way to pay of that id, as the cart offers it now (a saved card may have been removed). */
    private fun choose(id: Int) {
        val option = CheckoutPaymentManager.getInstance().getPaymentOptions(CartRepository.getInstance().cart).firstOrNull { it.id == id } ?: return
        val activity = requireActivity()
        when (option.type) {
            CheckoutPaymentManager.CREDIT_CARD -> {
                // The first card slot is cleared before the chooser opens; onActivityResult later
                // sends cardController.arrayCards with the chosen option id.
                cardController.setCard(1, null)
                activity.startActivityForResult(Intent(activity, CheckoutChooseCardActivity::class.java)
                    .putJsonExtra(CheckoutChooseCardActivity.EXTRA_PAYMENT_OPTION, option), REQUEST_CARD)
            }
            // These results return as REQUEST_PAYMENT, which onActivityResult answers only by
            // redrawing from the stored cart, not by calling setPayment.
            CheckoutPaymentManager.TWO_CARDS -> activity.startActivityForResult(Intent(activity, CheckoutSelectTwoCardsActivity::class.java)
                .putJsonExtra(CheckoutChooseCardActivity.EXTRA_PAYMENT_OPTION, option), REQUEST_PAYMENT)
            CheckoutPaymentManager.CUSTOMER_CREDIT -> CustomerCreditController().redirect(activity, REQUEST_PAYMENT, option)
            else -> setPayment(option.id, null)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled results change nothing, and any request code other than REQUEST_CARD only
        // redraws.
        if (resultCode != Activity.RESULT_OK) return
        if (requestCode == REQUEST_CARD) {
            // A missing extra, or a parse that gives null, returns early without setting any
            // payment.
            setPayment(Gson().fromJson(data?.getStringExtra(CheckoutChooseCardActivity.EXTRA_SELECTED_PAYMENT), PaymentMethodViewModel::class.java)?.id ?: return, cardController.arrayCards)
        } else {
            view?.let { showPayment(it) }
        }
    }

    private fun setPayment(id: Int, cards: List<CreditCard>?) {
        // On success the server's cart replaces the stored one before the redraw, so showPayment
        // reads the new selection; view is null-checked because the answer may arrive after the
        // view is gone.
        CartService.getInstance().setPayment(PaymentRequest(CartRepository.getInstance().cartId, id, cards), object : CartCallback.CartReturn {
            override fun returnSuccess(result: Cart) {
                CartRepository.getInstance().saveCart(result)
                view?.let { showPayment(it) }
            }

            override fun returnError(error: MibevelError) {
                (activity as? MibevelBaseActivity)?.showError(error)
            }
        })
    }

    companion object {
        private const val REQUEST_CARD = 1101
        private const val REQUEST_PAYMENT = 1102
    }
}
