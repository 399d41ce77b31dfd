/*
 * The sku comes from the product screen through onSelectSku and onDeselectSku, and the button
 * reads it at tap time. With a sku, simulate sends a one-unit cart item to CartService and writes
 * the freights, or the error message, into the section's text. Without one, a host implementing
 * ProductScreenScroll is asked to scroll to the variations. Otherwise the tap does nothing.
 */
package br.com.mibevel.base.widget

import android.content.Context
import android.view.View
import android.widget.EditText
import br.com.mibevel.base.R
import br.com.mibevel.base.interfaces.BaseProductScreenWidget
import br.com.mibevel.base.interfaces.ProductScreenScroll
import br.com.mibevel.cartpresenter.CartCallback
import br.com.mibevel.cartpresenter.CartService
import br.com.mibevel.product.helper.ProductHelper
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.provider.model.Freight
import br.com.mibevel.provider.model.FreightSimulation
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku
import br.com.mibevel.utils.ui.formatter.PriceFormatter

/**
 * Estimates the freight of the chosen sku to a postal code; without a chosen sku it brings the
 * variations into view.
 */
class MibevelProductFreight(context: Context, product: Product, hideSeparator: Boolean)
    : MibevelProductSection(context, context.getString(R.string.label_product_freight), hideSeparator), BaseProductScreenWidget {

    private var sku: Sku? = null

    init {
        // The postal-code input lives in the base section's layout, and this section makes it
        // visible.
        val postalCode = findViewById<EditText>(R.id.product_section_input)
        postalCode.visibility = View.VISIBLE
        button.visibility = View.VISIBLE
        button.setText(R.string.label_product_freight_calculate)
        button.setOnClickListener {
            // The postal code is sent as typed, with no check here.
            sku?.let { simulate(product, it, postalCode.text.toString()) } ?: (context as? ProductScreenScroll)?.scrollToVariationsWithDialog()
        }
    }

    private fun simulate(product: Product, sku: Sku, postalCode: String) {
        val item = CartItem().apply {
            realId = product.realId
            skuId = sku.id
            // The seller is the one ProductHelper.getSellerAvailable returns for the chosen sku.
            sellerId = ProductHelper.getSellerAvailable(sku).Id
            quantity = 1
        }
        CartService.getInstance().simulateFreight(FreightSimulation(postalCode, listOf(item)), object : CartCallback.FreightsReturn {
            override fun returnSuccess(result: List<Freight>) {
                // Each freight gets its own line, description first and then formatted price, so
                // two options give two lines.
                text.text = result.joinToString("\n") { "${it.description}: ${PriceFormatter.format(it.price)}" }
            }

            override fun returnError(error: MibevelError) {
                text.text = error.message
            }
        })
    }

    override fun onSelectSku(product: Product, sku: Sku) {
        this.sku = sku
    }

    override fun onDeselectSku(product: Product) {
        sku = null
    }
}
