package br.com.mibevel.checkout.model

/**
 * A way to pay, as the checkout shows it: the cart's payment method of that id, name and type.
 */
data class PaymentOptionViewModel(val id: Int, val name: String?, val type: Int)
