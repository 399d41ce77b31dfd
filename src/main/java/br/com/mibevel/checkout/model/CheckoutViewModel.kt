package br.com.mibevel.checkout.model

/**
 * The store's CheckoutTerms configuration: the check boxes the buyer-data step offers ("terms",
 * "savedata", "news"), each with its text.
 */
class CheckoutViewModel(val checkbox: List<Checkbox> = emptyList()) {
    class Checkbox(val name: String?, val title: String?)
}
