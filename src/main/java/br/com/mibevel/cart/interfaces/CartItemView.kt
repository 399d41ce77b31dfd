package br.com.mibevel.cart.interfaces

import br.com.mibevel.provider.model.CartItem

/**
 * A view added to a cart line that shows something of that line.
 */
interface CartItemView {
    fun setCartItem(cartItem: CartItem, interaction: CartItemInteraction?)
}
