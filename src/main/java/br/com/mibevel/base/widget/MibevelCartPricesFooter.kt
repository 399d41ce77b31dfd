/*
 * The footer inflates its layout and keeps three text views. Each setCart call rewrites all three
 * from the cart. hideInstallment and hideTax only hide their rows, so a later setCart can show
 * them again.
 */
package br.com.mibevel.base.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import br.com.mibevel.base.R
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.formatter.PriceFormatter

/**
 * The cart's total, its best installment and its tax, under a cart or checkout screen.
 */
class MibevelCartPricesFooter @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val total: TextView
    private val installment: TextView
    private val tax: TextView

    init {
        orientation = VERTICAL
        inflate(context, R.layout.widget_cart_prices_footer, this)
        total = findViewById(R.id.cart_footer_total)
        installment = findViewById(R.id.cart_footer_installment)
        tax = findViewById(R.id.cart_footer_tax)
    }

    fun setCart(cart: Cart) {
        total.text = context.getString(R.string.cart_footer_total, PriceFormatter.format(cart.total))
        val best = cart.bestInstallment
        // A missing best installment, or one with a count of 1, hides the row. A count of 3 shows
        // "up to 3" with the formatted value.
        if (best != null && best.count > 1) {
            installment.visible()
            installment.text = context.getString(R.string.label_installments_up_to, best.count, PriceFormatter.format(best.value))
        } else {
            installment.gone()
        }
        // This is an exact float compare, so any tax other than exactly 0, negative included,
        // shows the row.
        if (cart.tax != 0f) {
            tax.visible()
            tax.text = context.getString(R.string.cart_footer_tax, PriceFormatter.format(cart.tax))
        } else {
            tax.gone()
        }
    }

    fun hideInstallment() = installment.gone()

    fun hideTax() = tax.gone()
}
