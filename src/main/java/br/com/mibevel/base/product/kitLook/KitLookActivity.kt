/*
 * Loads the look's kit products from the backend by the look's realId, lists them, and tracks the
 * customer's choices in a set of checked products and a map from product to chosen sku. Buying
 * checks that every checked product has a sku, then adds them all to the cart at quantity one and
 * closes with RESULT_OK.
 */
package br.com.mibevel.base.product.kitLook

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.base.R
import br.com.mibevel.cart.utils.CartProductActivityHelper
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.service.Service
import br.com.mibevel.service.ServiceCallback
import br.com.mibevel.service.singleton.MibevelServiceConfig
import br.com.mibevel.utils.ui.MibevelBaseActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * The products of a look ("Product"); the customer checks those he wants, chooses their skus and
 * puts them in the cart together.
 */
class KitLookActivity : MibevelBaseActivity(), ProductKitLookListener {

    /**
     * Insertion-ordered, so products go to the cart in the order they were checked.
     */
    private val checked = LinkedHashSet<Product>()
    /**
     * Keeps the last sku tapped for each product; unchecking a product leaves its entry here.
     */
    private val skus = HashMap<Product, Sku>()
    private var products: List<Product> = listOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_kit_look)
        val look = Gson().fromJson(intent.getStringExtra("Product"), Product::class.java)
        title = look.name
        setDisplayHomeAsUpEnabled(true)
        val list = findViewById<RecyclerView>(R.id.kit_look_list)
        list.layoutManager = LinearLayoutManager(this)
        Service.get("${MibevelServiceConfig.url}/product/${look.realId}/kit", object : ServiceCallback {
            override fun returnSuccess(result: String) {
                products = Gson().fromJson(result, object : TypeToken<List<Product>>() {}.type)
                list.adapter = ProductKitLookAdapter(products, this@KitLookActivity)
            }

            override fun returnError(error: MibevelError) = showError(error)
        })
        findViewById<View>(R.id.kit_look_buy).setOnClickListener { buy() }
    }

    override fun onItemSelected(checked: Boolean, product: Product?) {
        product ?: return
        if (checked) this.checked.add(product) else this.checked.remove(product)
    }

    override fun onClickSku(sku: Sku) {
        // The sku's product is found by sku id across the loaded products; a sku that matches none
        // is ignored.
        products.firstOrNull { product -> product.skus.any { it.id == sku.id } }?.let { skus[it] = sku }
    }

    /**
     * Each checked product needs its sku; the look goes to the cart at once.
     */
    private fun buy() {
        // A product with exactly one sku needs no tap; with no sku chosen and several to choose
        // from, the sku is null.
        val chosen = checked.map { Triple(it, skus[it] ?: it.skus.singleOrNull(), 1) }
        // Nothing checked, or any checked product without a sku, stops the purchase with the one
        // choose-a-model message.
        if (chosen.isEmpty() || chosen.any { it.second == null }) {
            showToast(MibevelError().apply { message = getString(R.string.label_choose_model) })
            return
        }
        CartProductActivityHelper(this).addProducts(chosen.map { Triple(it.first, it.second!!, 1) }, object : ServiceObserver<Cart>(Cart::class.java) {
            override fun onSuccess(result: Cart) {
                setResult(Activity.RESULT_OK)
                finish()
            }

            // Cart errors get no handling here, and the screen stays open.
            override fun onError(error: MibevelError) {}
        })
    }
}
