/*
 * The base section is filled with a fixed description, and its button is shown. A tap starts
 * NotifyMeActivity with the whole product under the "Product" key, written with putJsonExtra.
 */
package br.com.mibevel.base.widget

import android.content.Context
import android.content.Intent
import android.view.View
import br.com.mibevel.base.NotifyMeActivity
import br.com.mibevel.base.R
import br.com.mibevel.provider.model.Product
import br.com.mibevel.utils.ui.extensions.putJsonExtra

/**
 * Offers to tell the customer when a sold-out sku of the product is back (NotifyMeActivity).
 */
class MibevelNotifyMe(context: Context, product: Product, hideSeparator: Boolean)
    : MibevelProductSection(context, context.getString(R.string.title_activity_notify_me), hideSeparator) {
    init {
        text.setText(R.string.label_notify_me_description)
        button.setText(R.string.label_notify_me)
        button.visibility = View.VISIBLE
        button.setOnClickListener {
            context.startActivity(Intent(context, NotifyMeActivity::class.java).putJsonExtra("Product", product))
        }
    }
}
