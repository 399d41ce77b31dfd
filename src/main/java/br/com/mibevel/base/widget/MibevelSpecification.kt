/*
 * Shows an order's specifications as the text of a titled product section.
 */
package br.com.mibevel.base.widget

import android.content.Context
import br.com.mibevel.base.R
import br.com.mibevel.provider.model.OrderSpecification

/**
 * The product's specifications, one "name: value" a line.
 */
class MibevelSpecification(context: Context, hideSeparator: Boolean, specifications: List<OrderSpecification>)
    : MibevelProductSection(context, context.getString(R.string.label_product_specifications), hideSeparator) {
    init {
        // Each pair becomes "name: value", one per line; Color/Red and Size/M give "Color:
        // Red\nSize: M".
        text.text = specifications.joinToString("\n") { "${it.name}: ${it.value}" }
    }
}
