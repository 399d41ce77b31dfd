package br.com.mibevel.checkout.model

import br.com.mibevel.provider.model.Installment

/**
 * A way to pay, as the checkout shows it: the cart's payment method of that id, name and type, with
 * the client's saved cards, the card brands and the installments it offers, and the client's
 * credit when it pays by credit.
 */
data class PaymentOptionViewModel(
    val id: Int,
    val name: String?,
    val type: Int,
    val cards: List<PaymentCardOptionViewModel> = emptyList(),
    val brands: List<PaymentCardBrandViewModel> = emptyList(),
    val installments: List<Installment> = emptyList(),
    val balance: Float? = null
)
