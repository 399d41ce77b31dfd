package br.com.mibevel.checkout.model

import br.com.mibevel.provider.model.CreditCard

/**
 * The payment chosen: the method of that id, name and type, and the card it is paid with.
 */
data class PaymentMethodViewModel(val id: Int, val name: String?, val type: Int, val card: CreditCard?)
