package br.com.mibevel.cart.interfaces

/**
 * Whoever handles what the customer does on a cart line.
 */
interface CartItemInteraction {
    /** Any other thing the customer does on a line; the screens that take none ignore it. */
    fun onGenericInteraction(interaction: Any?) {}
}
