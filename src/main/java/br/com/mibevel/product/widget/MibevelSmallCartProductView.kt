/*
 * A compact variant of the cart product card that swaps in a smaller layout through the inflate()
 * hook. After the usual binding it also writes the plural quantity text into its own quantity
 * view.
 */
package br.com.mibevel.product.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import br.com.mibevel.product.R

class MibevelSmallCartProductView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): MibevelCartProductView(context, attrs, defStyleAttr) {

    override fun inflate() {
        View.inflate(context, R.layout.widget_mibevel_small_cart_product_view, this)
    }

    override fun setCartProduct(product: MibevelCartProductViewModel, isGift: Boolean) {
        super.setCartProduct(product, isGift)

        // The safe call means a layout without this view is skipped silently.
        findViewById<TextView>(R.id.mibevel_cart_product_quantity)?.text = context.resources.getQuantityString(R.plurals.orders_product_quantity, product.quantity, product.quantity)
    }
}
