package br.com.mibevel.checkout.model

import br.com.mibevel.provider.model.CreditCard

/**
 * A card to pay with: one the client saved (it has an account id) or one typed in this checkout,
 * with its brand.
 */
data class PaymentCardOptionViewModel(val card: CreditCard, val brand: PaymentCardBrandViewModel?)
