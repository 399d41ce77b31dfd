/*
 * Builds one freight panel for a FreightByGroup. setGroup hands the group to the presenter, which
 * calls back the View methods to fill in the title, the option rows, the products, the delivery
 * windows, the pick-up store and an optional nested panel for a subgroup. Taps on an option or a
 * window go to the presenter, while the products line calls the listener directly. The store
 * button starts PickUpPointSelectStoreActivity for a result under REQUEST_PICK_UP_POINT, and
 * CheckoutAddressFragment checks that code. Nested panels get the same listener as their parent.
 */
package br.com.mibevel.checkout.presentation.address.freight

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import br.com.mibevel.base.R
import br.com.mibevel.checkout.model.FreightOptionViewModel
import br.com.mibevel.checkout.pickuppoint.presentation.selectstore.PickUpPointSelectStoreActivity
import br.com.mibevel.provider.model.DeliveryWindow
import br.com.mibevel.provider.model.Freight
import br.com.mibevel.provider.model.FreightByGroup
import br.com.mibevel.provider.model.FreightBySeller
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.formatter.FreightFormatter
import com.google.gson.Gson

/**
 * The freight options of one group of the cart's items (a seller's, or the subgroup below it),
 * drawn as CheckoutAddressSelectFreightPresenter tells; the choices go to the listener.
 */
class CheckoutAddressSelectFreightView(context: Context, private val listener: CheckoutAddressSelectFreightContract.Listener) :
    LinearLayout(context), CheckoutAddressSelectFreightContract.View {

    companion object {
        /**
         * CheckoutAddressFragment.onActivityResult compares against this code to redraw once a
         * store has been picked.
         */
        const val REQUEST_PICK_UP_POINT = 3261
    }

    /**
     * The presenter is created before the init block finds the child views, so it must not call
     * back into this view from its constructor.
     */
    private val presenter: CheckoutAddressSelectFreightContract.Presenter = CheckoutAddressSelectFreightPresenter(this)
    private val title: TextView
    private val products: TextView
    private val options: LinearLayout
    private val withdraw: View
    private val responsible: View
    private val windows: LinearLayout
    private val subgroup: ViewGroup

    init {
        orientation = VERTICAL
        inflate(context, R.layout.view_checkout_address_select_freight, this)
        title = findViewById(R.id.checkout_freight_title)
        products = findViewById(R.id.checkout_freight_products)
        options = findViewById(R.id.checkout_freight_options)
        withdraw = findViewById(R.id.checkout_freight_withdraw)
        responsible = findViewById(R.id.checkout_freight_responsible)
        windows = findViewById(R.id.checkout_freight_windows)
        subgroup = findViewById(R.id.checkout_freight_subgroup)
        // The listener is given to the presenter and is also kept here for showProducts and for
        // nested panels.
        presenter.setListener(listener)
    }

    fun setGroup(group: FreightByGroup) = presenter.setFreightGroup(group)

    override fun setFreightTitle(title: String?) {
        this.title.text = title
        // A null or empty title hides the header.
        if (title.isNullOrEmpty()) this.title.gone() else this.title.visible()
    }

    override fun setSubFreightGroup(group: FreightByGroup?) {
        // Each call replaces any nested panel, and a null group leaves none. A child builds its
        // own presenter with the same listener, so nesting can go on at every level.
        subgroup.removeAllViews()
        group?.let { subgroup.addView(CheckoutAddressSelectFreightView(context, listener).apply { setGroup(it) }) }
    }

    override fun setFreightList(freights: List<FreightOptionViewModel>, position: Int) {
        // Rows are rebuilt on each call. position is the index of the row to highlight, and a
        // value outside the list, such as -1, leaves every row unselected.
        options.removeAllViews()
        freights.forEach { freight ->
            val row = LayoutInflater.from(context).inflate(R.layout.item_checkout_freight_option, options, false)
            CheckoutAddressSelectFreightOptionContainer(row, row.findViewById(R.id.checkout_freight_option_placeholder),
                row.findViewById(R.id.checkout_freight_option_title), row.findViewById(R.id.checkout_freight_option_description),
                price = row.findViewById(R.id.checkout_freight_option_price)).apply {
                showContents()
                // Withdraw options show a fixed label instead of their description, and a null
                // description shows as empty text.
                setTitle(if (freight.isWithdraw) context.getString(R.string.label_withdraw_in_store) else freight.description ?: "")
                setDescription(deliveryTime(freight))
                setPrice(FreightFormatter.formatFreightByPrice(context, freight.price))
                onClickListener = OnClickListener { presenter.selectFreight(freight) }
            }
            options.addView(row)
        }
        setSelectedFreight(position)
    }

    /**
     * Equal start and end times give a single delivery time. Otherwise only the start is
     * formatted, as when the range runs from 2 to 5 days.
     */
    private fun deliveryTime(freight: FreightOptionViewModel) = freight.deliveryTime.let { (start, end) ->
        if (start == end) FreightFormatter.formatFreightDelivery(context, start, freight.isWithdraw)
        else FreightFormatter.formatFreightDeliveryStart(context, start, freight.isWithdraw)
    }

    override fun setSelectedFreight(position: Int) {
        // Each row is compared by index, so at most one row ends up selected.
        for (i in 0 until options.childCount) options.getChildAt(i).isSelected = i == position
    }

    override fun hideWithdrawOption() = withdraw.gone()

    override fun hideProducts() = products.gone()

    override fun hideDeliveryWindow() = windows.gone()

    override fun showResponsibleForDelivery() = responsible.visible()

    override fun hideResponsibleForDelivery() = responsible.gone()

    override fun showProducts(freight: FreightByGroup) {
        products.visible()
        // Items are joined with commas as quantity and name, for example "2x Soap, 1x Rice".
        products.text = freight.items.orEmpty().joinToString { "${it.quantity}x ${it.name}" }
        products.setOnClickListener { listener.onClickSeeProducts(freight) }
    }

    override fun showDeliveryWindow(freight: Freight) {
        windows.visible()
        // The old rows are cleared first, so a repeated call replaces them instead of adding more.
        windows.removeAllViews()
        freight.availableDeliveryWindows.orEmpty().forEach { window ->
            val row = LayoutInflater.from(context).inflate(R.layout.item_checkout_freight_option, windows, false)
            row.findViewById<TextView>(R.id.checkout_freight_option_title).text = FreightFormatter.formatFreightDelivery(context, window)
            // A window has a single price, so that price is passed as both ends of the range.
            row.findViewById<TextView>(R.id.checkout_freight_option_price).text = FreightFormatter.formatFreightPriceForList(context, Pair(window.price, window.price))
            // A window counts as chosen when its start and end dates both equal those of the
            // freight's selected window; a null selection marks no row.
            row.isSelected = isSame(window, freight.selectedDeliveryWindows)
            row.setOnClickListener { presenter.selectDeliveryWindow(window) }
            windows.addView(row)
        }
    }

    private fun isSame(window: DeliveryWindow, selected: DeliveryWindow?) =
        selected != null && window.startDate == selected.startDate && window.endDate == selected.endDate

    override fun showSelectedWithdraw(group: FreightByGroup, freight: Freight?) {
        withdraw.visible()
        // Until a store is chosen the freight is null, and the prompt to choose a store is shown
        // instead.
        findViewById<TextView>(R.id.checkout_freight_withdraw_store).text = freight?.description ?: context.getString(R.string.label_select_store)
        findViewById<View>(R.id.checkout_freight_withdraw_choose).setOnClickListener {
            // A FreightBySeller is built from the group, with the seller id and name taken from
            // its first item. Its available list is what the store presenter filters stores by.
            val seller = FreightBySeller().apply {
                sellerId = group.items?.firstOrNull()?.sellerId
                sellerName = group.items?.firstOrNull()?.sellerName
                items = group.items
                available = group.available
                selected = group.selected
            }
            // The panel's context is cast to Activity so the result goes back to that activity; a
            // panel built with any other kind of context fails at this cast.
            val intent = Intent(context, PickUpPointSelectStoreActivity::class.java)
                .putExtra(PickUpPointSelectStoreActivity.KEY_MULTIPLE_SELLERS, Gson().toJson(seller))
            (context as Activity).startActivityForResult(intent, REQUEST_PICK_UP_POINT)
        }
    }
}
