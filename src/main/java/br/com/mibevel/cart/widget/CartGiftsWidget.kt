/*
 * Counts the gift items selected in a cart and shows that count in an inflated label. setCart
 * totals the selections and hands the number to setGiftQuantity.
 */
package br.com.mibevel.cart.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import br.com.mibevel.cart.R
import br.com.mibevel.provider.model.Cart

class CartGiftsWidget @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        inflate(context, R.layout.widget_cart_gifts, this)
    }

    fun setGiftQuantity(quantity: Int) {
        // Zero gets its own string rather than a plural form.
        findViewById<TextView>(R.id.cart_gift_selected_quantity).text = if (quantity == 0) {
            context.getString(R.string.cart_gift_selected_quantity_zero)
        } else context.resources.getQuantityString(R.plurals.cart_gift_selected_quantity, quantity, quantity)
    }

    fun setCart(cart: Cart?) {
        // Sums the selected availableItems across all gifts. For example, gifts with 1 and 2
        // selected items give 3; a null cart, gift list or item list counts as 0.
        setGiftQuantity(cart?.gifts?.fold(0) { acc, item -> acc + (item.availableItems?.count { it.isSelected } ?: 0) } ?: 0)
    }
}
