/*
 * Reads the product from the ExtraProduct intent extra as JSON. It shows one row per available
 * sku, with the sku name, its first seller's price and a quantity button, and records each
 * quantity change in a map keyed by sku. The add button turns the entries above zero into product,
 * sku and quantity triples and passes them to CartProductActivityHelper. On a successful cart
 * answer the screen sets RESULT_OK and closes. Rows never touched are absent from the map and
 * count as zero.
 */
package br.com.mibevel.product.presentation.skulist

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import br.com.mibevel.cart.utils.CartProductActivityHelper
import br.com.mibevel.product.R
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.formatter.PriceFormatter
import br.com.mibevel.utils.ui.widget.MutableQuantityButton
import com.google.gson.Gson

/**
 * Every sku of the product ("ExtraProduct") with a quantity each; adding puts the chosen
 * quantities in the cart and answers RESULT_OK.
 */
class ProductSkuListActivity : MibevelBaseActivity() {

    /**
     * Keeps insertion order, so chosen skus reach the cart in the order their quantities were
     * first changed.
     */
    private val quantities = LinkedHashMap<Sku, Int>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_sku_list)
        // The product arrives serialized as JSON and is parsed back with Gson before any view is
        // filled.
        val product = Gson().fromJson(intent.getStringExtra("ExtraProduct"), Product::class.java)
        title = product.name
        setDisplayHomeAsUpEnabled(true)
        val list = findViewById<LinearLayout>(R.id.product_sku_list)
        // Only skus flagged available get a row, so an unavailable sku can never enter the
        // quantity map.
        product.skus.filter { it.isAvailable }.forEach { sku ->
            val row = layoutInflater.inflate(R.layout.adapter_product_sku, list, false)
            row.findViewById<TextView>(R.id.product_sku_name).text = sku.skuName
            // The price shown is that of the first seller, so each available sku needs at least
            // one seller.
            row.findViewById<TextView>(R.id.product_sku_price).text = PriceFormatter.format(sku.sellers[0].Price)
            val quantity = row.findViewById<MutableQuantityButton>(R.id.product_sku_quantity)
            quantity.setOnQuantityChanged(object : MutableQuantityButton.OnQuantityChanged {
                override fun onQuantityChanged(quantity: Int) {
                    // Setting zero keeps the entry; the add button filters it out instead of
                    // removing it here.
                    quantities[sku] = quantity
                    // Writes the new quantity back into the row's button so the shown count
                    // matches the stored one.
                    row.findViewById<MutableQuantityButton>(R.id.product_sku_quantity).setQuantity(quantity)
                }
            })
            list.addView(row)
        }
        findViewById<View>(R.id.product_sku_list_add).setOnClickListener {
            // Example: quantities {A=2, B=0} give one triple (product, A, 2); B is dropped because
            // only values above zero pass.
            val chosen = quantities.filter { it.value > 0 }.map { Triple(product, it.key, it.value) }
            // With nothing chosen no cart call is made and the screen stays open.
            if (chosen.isEmpty()) return@setOnClickListener
            CartProductActivityHelper(this).addProducts(chosen, object : ServiceObserver<Cart>(Cart::class.java) {
                override fun onSuccess(result: Cart) {
                    // RESULT_OK tells the calling screen the cart changed, and it is set before
                    // this one closes.
                    setResult(Activity.RESULT_OK)
                    finish()
                }

                override fun onError(error: MibevelError) {}
            })
        }
    }
}
