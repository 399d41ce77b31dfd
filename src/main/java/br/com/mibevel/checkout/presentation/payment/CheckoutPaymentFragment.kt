package br.com.mibevel.checkout.presentation.payment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import br.com.mibevel.base.R
import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.checkout.manager.CheckoutPaymentManager
import br.com.mibevel.checkout.presentation.base.CheckoutBaseFragment

/**
 * The payment step: the payment that the cart holds; next goes on to the review.
 */
class CheckoutPaymentFragment : CheckoutBaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val layout = inflater.inflate(R.layout.fragment_checkout_payment, container, false)
        val payment = CheckoutPaymentManager.getInstance().getSelectedPaymentOption(CartRepository.getInstance().cart)
        layout.findViewById<TextView>(R.id.checkout_payment_name).text = payment?.name ?: getString(R.string.checkout_payment_none)
        layout.findViewById<View>(R.id.checkout_payment_next).apply {
            isEnabled = payment != null
            setOnClickListener { goToNextStep() }
        }
        return layout
    }
}
