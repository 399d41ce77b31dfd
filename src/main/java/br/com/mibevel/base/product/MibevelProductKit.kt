/*
 * Builds a vertical list with one inflated row per kit product, each holding a radio group of that
 * product's skus. Tapping a sku reports the product's position in the list and the sku to the
 * listener.
 */
package br.com.mibevel.base.product

import android.content.Context
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import br.com.mibevel.base.R
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku

interface ProductKitListener {
    fun onClickSku(position: Int, sku: Sku)
}

/**
 * The products of a kit, each with its skus to choose from.
 */
class MibevelProductKit(context: Context, products: List<Product>, listener: ProductKitListener) : LinearLayout(context) {
    init {
        orientation = VERTICAL
        products.forEachIndexed { position, product ->
            inflate(context, R.layout.widget_product_kit_item, this)
            // Inflating into this layout appends the row, so the new row is the last child.
            val item = getChildAt(childCount - 1)
            item.findViewById<TextView>(R.id.product_kit_item_name).text = product.name
            val skus = item.findViewById<RadioGroup>(R.id.product_kit_item_skus)
            product.skus.forEach { sku ->
                skus.addView(RadioButton(context).apply {
                    text = sku.skuName
                    // Unavailable skus still show, but they can't be picked.
                    isEnabled = sku.isAvailable
                    setOnClickListener { listener.onClickSku(position, sku) }
                })
            }
        }
    }
}
