/*
 * Runs the cart screen around one shared callback, cartReturn. Most cart actions show the loading
 * dialog, call CartService, and let cartReturn save the returned cart in CartManager and redraw it
 * with show. onCreate forces a fresh fetch, first swapping in the cart id from the intent when one
 * is given. When the gift or offering screen returns OK, the screen is redrawn from CartManager's
 * cached cart without a new fetch. The finish button goes to the web or native checkout, depending
 * on store configuration.
 */
package br.com.mibevel.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.base.adapter.CartAdapter
import br.com.mibevel.base.widget.MibevelUnavailableProductsView
import br.com.mibevel.cart.manager.CartManager
import br.com.mibevel.cart.manager.CartProductManager
import br.com.mibevel.cart.utils.CartProductActivityHelper
import br.com.mibevel.cart.utils.CartProductPresenterHelper
import br.com.mibevel.cartpresenter.CartCallback
import br.com.mibevel.cartpresenter.CartService
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.provider.model.ClientAddress
import br.com.mibevel.provider.model.Coupon
import br.com.mibevel.provider.model.Employee
import br.com.mibevel.provider.model.FreightByGroup
import br.com.mibevel.provider.model.FreightBySellerV2
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Offering
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.formatter.FreightFormatter
import br.com.mibevel.utils.ui.formatter.PriceFormatter
import br.com.mibevel.utils.ui.widget.MibevelPlaceHolder
import com.google.gson.Gson

/**
 * The cart: its lines and footer (CartAdapter), the lines that can no longer be bought, the
 * totals and the button that goes on to the checkout; an empty cart shows a placeholder.
 */
class CartActivity : MibevelBaseActivity(), CartAdapter.CartListener {

    companion object {
        /**
         * When present, this cart id replaces the saved cart before the first fetch.
         */
        const val EXTRA_CHANGE_CART_ID = "ExtraChangeCartId"
        private const val REQUEST_GIFT = 1
        private const val REQUEST_OFFERING = 2
    }

    private lateinit var adapter: CartAdapter
    private lateinit var unavailable: MibevelUnavailableProductsView
    /**
     * Lazy, so the helper is built only when deleteCartItem first needs it, with this activity as
     * its context.
     */
    private val manager by lazy {
        CartProductPresenterHelper(this, this, this, CartProductActivityHelper.getNotification(this), CartProductManager.getInstance(this))
    }

    /**
     * On success, the server's cart becomes the saved one and is drawn. On error, the last saved
     * cart, if any, is drawn again, so the screen matches what CartManager holds.
     */
    private val cartReturn = object : CartCallback.CartReturn {
        override fun returnSuccess(result: Cart) {
            dismissLoadingDialog()
            CartManager.saveCart(result)
            show(result)
        }

        override fun returnError(error: MibevelError) {
            dismissLoadingDialog()
            showError(error)
            CartManager.cart?.let { show(it) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cart)
        setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.label_cart)

        adapter = CartAdapter(this)
        findViewById<RecyclerView>(R.id.cart_recycler).apply {
            layoutManager = LinearLayoutManager(this@CartActivity)
            adapter = this@CartActivity.adapter
        }
        unavailable = findViewById(R.id.cart_unavailable_products)
        findViewById<MibevelPlaceHolder>(R.id.cart_empty).apply {
            setTitle(R.string.label_cart_empty)
            setButtonText(R.string.label_cart_keep_buying)
            setButtonOnClickListener { finish() }
        }
        findViewById<View>(R.id.cart_finish).setOnClickListener { finishCart() }

        // Saves a Cart that holds only this id, before forceGetCart runs.
        intent.getStringExtra(EXTRA_CHANGE_CART_ID)?.let { CartManager.saveCart(Cart().apply { id = it }) }
        showLoadingDialog()
        // The result goes through cartReturn, so it is saved and shown like any other cart update.
        CartManager.forceGetCart(object : ServiceObserver<Cart>(Cart::class.java) {
            override fun onSuccess(result: Cart) = cartReturn.returnSuccess(result)

            override fun onError(error: MibevelError) = cartReturn.returnError(error)
        })
    }

    override fun onResume() {
        super.onResume()
        // Initialised on each resume and disposed on each pause, so the pair covers the time the
        // screen is visible.
        ExternalApis.initialize(this)
        ExternalApis.sendScreen(this, getString(R.string.screen_name_cart))
    }

    override fun onPause() {
        super.onPause()
        ExternalApis.dispose(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result redraws, using the cached cart rather than a new fetch.
        if ((requestCode == REQUEST_GIFT || requestCode == REQUEST_OFFERING) && resultCode == Activity.RESULT_OK) {
            CartManager.cart?.let { show(it) }
        }
    }

    /**
     * Shows the cart's messages once, then its lines, the unavailable ones and the totals.
     */
    private fun show(cart: Cart) {
        // The messages are cleared and the cart re-saved, so a later redraw of the same cart
        // doesn't show the toast again.
        if (!cart.messages.isNullOrEmpty()) {
            showToast(cart.messages)
            cart.messages = null
            CartManager.saveCart(cart)
        }
        adapter.setItem(cart)
        // Gift lines don't count, so a cart that holds only gifts shows the empty placeholder.
        val lines = cart.items.orEmpty().filter { !it.isGift }
        findViewById<View>(R.id.cart_empty).visibility = if (lines.isEmpty()) View.VISIBLE else View.GONE
        findViewById<View>(R.id.cart_content).visibility = if (lines.isEmpty()) View.GONE else View.VISIBLE

        val unavailableLines = lines.filter { !it.isAvailable }
        unavailable.visibility = if (unavailableLines.isEmpty()) View.GONE else View.VISIBLE
        if (unavailableLines.isNotEmpty()) {
            // When every line is unavailable, the view gets an empty list instead of all of them,
            // but the remove button still deletes them all. E.g. 3 lines, all unavailable: an
            // empty list is shown, and a tap removes all 3.
            unavailable.setUnavailableProductsList(if (unavailableLines.size == lines.size) listOf() else unavailableLines)
            unavailable.setRemoveProductsButtonClickListener { deleteCartItem(unavailableLines, getString(R.string.action_android_cart_delete)) }
        }

        setText(R.id.cart_subtotal, R.string.label_cart_subtotal, cart.totalOfProducts)
        setText(R.id.cart_discount, R.string.label_cart_discount, cart.discount)
        setText(R.id.cart_freight, R.string.label_cart_freight, cart.totalShipping)
        setText(R.id.cart_total, R.string.label_cart_total, cart.total)
        // The discount row is hidden at 0 or below.
        findViewById<View>(R.id.cart_discount).visibility = if (cart.discount > 0) View.VISIBLE else View.GONE
    }

    /**
     * format is a string resource that takes the formatted price as its one argument.
     */
    private fun setText(view: Int, format: Int, value: Float) {
        findViewById<android.widget.TextView>(view).text = getString(format, PriceFormatter.format(value))
    }

    private fun finishCart() {
        CartManager.cart?.let { ExternalApis.sendStartCheckout(it) }
        // hasWebviewCheckout picks the web checkout; without it, the native one opens.
        val checkout = if (StoreConfig.getBoolean(ConfigurationEnum.hasWebviewCheckout)) WebviewActivity::class.java else CheckoutActivity::class.java
        startActivity(Intent(this, checkout))
    }

    override fun updateCartItem(items: List<CartItem>) {
        showLoadingDialog()
        CartService.getInstance().updateProduct(items, cartReturn)
    }

    override fun deleteCartItem(items: List<CartItem>, label: String) {
        // Goes through the helper, not cartReturn. No loading dialog is shown, this code doesn't
        // save the result, and its error callback does nothing.
        manager.removeProductItems(items, object : ServiceObserver<Cart>(Cart::class.java) {
            override fun onSuccess(result: Cart) = show(result)

            override fun onError(error: MibevelError) {}
        })
    }

    override fun addEmployee(employee: String) {
        showLoadingDialog()
        CartService.getInstance().addEmployee(Employee().apply {
            // The employee code is tied to the current cart id.
            cartId = CartManager.getCartId()
            code = employee
        }, cartReturn)
    }

    override fun removeEmployee(employee: Employee) {
        showLoadingDialog()
        CartService.getInstance().removeEmployee(employee, cartReturn)
    }

    /**
     * Lists, per seller, the freights that reach the postal code.
     */
    override fun showAvailableFreights(results: List<FreightByGroup>, CEP: String) {
        // Builds one text row per available freight. A FreightBySellerV2 expands into its groups
        // and puts the seller name first in each row. Null and empty parts are dropped before
        // joining with " - ": seller, description, price and delivery give "A - B - C - D", and
        // with an empty description, "A - C - D".
        val options = results.flatMap { seller ->
            (if (seller is FreightBySellerV2) seller.toList() else listOf(seller)).flatMap { group ->
                group.available.orEmpty().map { freight ->
                    listOfNotNull((seller as? FreightBySellerV2)?.sellerName, freight.description,
                            FreightFormatter.formatFreightPriceForList(this, freight), FreightFormatter.formatFreightDelivery(this, freight))
                            .filter { it.isNotEmpty() }.joinToString(" - ")
                }
            }
        }
        // The items get no click listener, so the dialog is only a list, titled with the postal
        // code.
        AlertDialog.Builder(this).setTitle(CEP).setItems(options.toTypedArray(), null).show()
    }

    override fun applyCoupon(code: String) {
        showLoadingDialog()
        // The analytics event goes out before the server answers, so it is sent whether or not the
        // coupon is accepted.
        ExternalApis.sendAddCoupon(code)
        CartService.getInstance().addCoupon(Coupon().apply {
            cartId = CartManager.getCartId()
            this.code = code
        }, cartReturn)
    }

    override fun removeCoupon(code: String) {
        showLoadingDialog()
        CartService.getInstance().removeCoupon(Coupon().apply {
            cartId = CartManager.getCartId()
            this.code = code
        }, cartReturn)
    }

    override fun clickCartItem(cartItem: CartItem) {
        RedirectController.redirect(this, ModuleName.PRODUCT, cartItem)
    }

    override fun clickGift() {
        startActivityForResult(Intent(this, GiftActivity::class.java), REQUEST_GIFT)
    }

    override fun startOffering(cartItem: CartItem) {
        // The whole cart line goes to the offering screen as JSON under OFFERINGS.
        startActivityForResult(Intent(this, OfferingActivity::class.java)
                .putExtra(OfferingActivity.OFFERINGS, Gson().toJson(cartItem)), REQUEST_OFFERING)
    }

    override fun addOffering(offering: Offering, position: Int) {
        showLoadingDialog()
        // The current cart id is set on the offering object the caller passed in.
        offering.cartId = CartManager.getCartId()
        CartService.getInstance().addOffering(offering, cartReturn)
    }

    override fun removeOffering(cartItem: CartItem, position: Int) {
        showLoadingDialog()
        CartService.getInstance().removeOffering(Offering().apply {
            cartId = CartManager.getCartId()
            // The offering to remove is found by the line's skuId.
            offeringId = cartItem.skuId
        }, cartReturn)
    }

    /**
     * The postal code goes to the cart as its address; the cart answers with its freights.
     */
    override fun calculateFreight(cep: String) {
        showLoadingDialog()
        // Only postalCode is set on the address sent.
        CartService.getInstance().addAddress(ClientAddress().apply { postalCode = cep }, cartReturn)
    }

    override fun getActionMode() = false

    /**
     * The adapter's dialog requests map to this activity's loading dialog.
     */
    override fun showDialog() = showLoadingDialog()

    override fun dismissDialog() = dismissLoadingDialog()
}
