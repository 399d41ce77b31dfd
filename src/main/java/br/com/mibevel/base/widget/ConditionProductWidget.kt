package br.com.mibevel.base.widget

import android.content.Context
import android.view.View
import br.com.mibevel.base.R
import br.com.mibevel.provider.model.Product

/**
 * The condition of the product (its "Condição" specification), when it has one.
 */
class ConditionProductWidget(context: Context, product: Product) : MibevelProductSection(context, context.getString(R.string.label_product_condition), true) {
    init {
        val condition = product.Specifications?.get(context.getString(R.string.label_product_condition))
        text.text = condition?.joinToString()
        visibility = if (condition.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}
