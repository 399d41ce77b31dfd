package br.com.mibevel.base.checkout

import android.app.Activity
import androidx.fragment.app.Fragment
import br.com.mibevel.base.R
import br.com.mibevel.base.fragment.CheckoutBlockedUserFragment
import br.com.mibevel.base.fragment.CheckoutResumeFragment
import br.com.mibevel.base.interfaces.CheckoutInterface
import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.checkout.manager.CheckoutPaymentManager
import br.com.mibevel.checkout.presentation.address.CheckoutAddressFragment
import br.com.mibevel.checkout.presentation.payment.CheckoutPaymentFragment
import br.com.mibevel.checkout.presentation.profile.CheckoutProfileByConsult
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.FreightBySellerV2

/**
 * The checkout's steps when no CUSTOM_CHECKOUT module gives others: buyer data (or, while the
 * cart's client is blocked, its PIN), address and freight, payment, review.
 */
class CheckoutController(private val activity: Activity) : CheckoutInterface {

    override fun totalSteps() = 4

    override fun isStepComplete(step: Int, cart: Cart): Boolean = when (step) {
        0 -> cart.isLogged
        1 -> cart.shipping?.selectedAddress != null && FreightBySellerV2.create(cart).flatMap { it.toList() }.all { it.selected != null }
        2 -> CheckoutPaymentManager.getInstance().getSelectedPaymentOption(cart) != null
        else -> false
    }

    override fun getStepTitle(step: Int): String = activity.getString(when (step) {
        0 -> R.string.checkout_step_profile
        1 -> R.string.checkout_step_address
        2 -> R.string.checkout_step_payment
        else -> R.string.checkout_step_resume
    })

    override fun getStepFragment(step: Int): Fragment = when (step) {
        0 -> if (isClientBlocked(CartRepository.getInstance().cart)) CheckoutBlockedUserFragment.newInstance() else CheckoutProfileByConsult.newInstance()
        1 -> CheckoutAddressFragment()
        2 -> CheckoutPaymentFragment()
        else -> CheckoutResumeFragment.newInstance()
    }

    /**
     * A client that the cart knows but has not let in: the backend waits for its PIN.
     */
    private fun isClientBlocked(cart: Cart?) = cart?.client != null && !cart.isLogged
}
