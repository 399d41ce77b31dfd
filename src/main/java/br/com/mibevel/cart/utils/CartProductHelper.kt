package br.com.mibevel.cart.utils

import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.CartItem

object CartProductHelper {

    /**
     * Get quantity of non-gift items in the cart
     */
    fun getQuantity(cart: Cart?): Int {
        // A null cart yields 0.
        return getQuantity(cart?.items)
    }

    /**
     * Get quantity of non-gift items
     */
    fun getQuantity(items: List<CartItem>?): Int {
        // Gifts count 0; e.g. items of quantity 2, 3 (gift) and 1 give 3. A null list gives 0.
        return items?.sumBy {
            if (!it.isGift) {
                it.quantity
            } else {
                0
            }
        } ?: 0
    }
}
