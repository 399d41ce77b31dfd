package br.com.mibevel.base.widget

import android.content.Context
import br.com.mibevel.base.R

/**
 * Tells that the product, through the given sku, is in stock.
 */
class AvailableProductWidget(context: Context, skuId: String) : MibevelProductSection(context, context.getString(R.string.label_product_available), true)
