package br.com.mibevel.checkout.manager

import br.com.mibevel.checkout.model.PaymentOptionViewModel
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.PaymentMethod

/**
 * The payment the cart holds: its first payment method is the one chosen; a second one is paid by
 * the special gift card.
 */
class CheckoutPaymentManager private constructor() {

    fun getSelectedPaymentOption(cart: Cart?): PaymentOptionViewModel? =
        cart?.payment?.paymentMethods?.getOrNull(0)?.let { option(it) }

    fun getSelectedPaymentOptionBySpecialGiftCard(cart: Cart?): PaymentOptionViewModel? =
        cart?.payment?.paymentMethods?.getOrNull(1)?.let { option(it) }

    private fun option(method: PaymentMethod) = PaymentOptionViewModel(method.id, method.name, method.type)

    companion object {
        private val instance = CheckoutPaymentManager()

        @JvmStatic
        fun getInstance(): CheckoutPaymentManager = instance
    }
}
