/*
 * Shows an order read from JSON in the intent and leads back to home.
 */
package br.com.mibevel.base

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import br.com.mibevel.provider.model.Order
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.formatter.PriceFormatter
import com.google.gson.Gson

/**
 * The order just placed (the Order given as JSON under ORDER): its number, status, products and
 * total; continue goes home.
 */
class PlaceOrderViewActivity : MibevelBaseActivity() {

    companion object {
        val ORDER = "ORDER"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_place_order_view)
        setTitle(R.string.title_activity_place_order_view)
        // With no extra, Gson returns null and the screen closes at once.
        val order = Gson().fromJson(intent.getStringExtra(ORDER), Order::class.java) ?: return finish()
        findViewById<TextView>(R.id.place_order_number).text = getString(R.string.place_order_number, order.orderId)
        findViewById<TextView>(R.id.place_order_status).text = order.status
        // One line per cart item, as "quantity x name", e.g. "2x Shirt"; an order without a cart
        // shows empty text.
        findViewById<TextView>(R.id.place_order_products).text = order.cart?.items.orEmpty().joinToString("\n") { "${it.quantity}x ${it.name}" }
        findViewById<TextView>(R.id.place_order_total).text = getString(R.string.place_order_total, PriceFormatter.format(order.total))
        findViewById<TextView>(R.id.place_order_continue).setOnClickListener {
            // CLEAR_TOP brings back a HomeActivity already in the task and closes the screens
            // above it.
            startActivity(Intent(this, HomeActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
            finish()
        }
    }
}
