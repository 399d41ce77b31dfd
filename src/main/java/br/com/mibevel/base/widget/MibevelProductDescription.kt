/*
 * setDescription parses the description as HTML in compact mode into the section's text. A null
 * description shows empty text, and nothing is shown until setDescription is called.
 */
package br.com.mibevel.base.widget

import android.content.Context
import androidx.core.text.HtmlCompat
import br.com.mibevel.base.R
import br.com.mibevel.provider.model.Product

/**
 * The product's description (HTML).
 */
class MibevelProductDescription(context: Context, hideSeparator: Boolean) : MibevelProductSection(context, context.getString(R.string.label_product_description), hideSeparator) {

    fun setDescription(product: Product) {
        text.text = HtmlCompat.fromHtml(product.description ?: "", HtmlCompat.FROM_HTML_MODE_COMPACT)
    }
}
