/*
 * A LinearLayout that inflates its own layout and shows the cart items passed to
 * setUnavailableProductsList, or a notice that every product is unavailable when the list is
 * empty. The child views are found lazily, so each lookup runs on first use, after init has
 * inflated the layout. Each non-empty call builds a new adapter and writes a count text that
 * follows plural rules. The remove button's click handling is set separately through
 * setRemoveProductsButtonClickListener.
 */
package br.com.mibevel.base.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.mibevel.base.R
import br.com.mibevel.base.adapter.UnavailableProductsAdapter
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.widget.MibevelButton
import br.com.mibevel.utils.ui.widget.MibevelInformationView

class MibevelUnavailableProductsView : LinearLayout {

    /**
     * Resolved on first access, which can only come after init has added the inflated children to
     * this layout.
     */
    private val informationView: MibevelInformationView by lazy {
        findViewById(R.id.widget_products_unavailable_information_view) as MibevelInformationView
    }

    private val productsList: RecyclerView by lazy {
        findViewById(R.id.widget_products_unavailable_list) as RecyclerView
    }

    private val productsListSize: TextView by lazy {
        findViewById(R.id.widget_products_unavailable_products_size) as TextView
    }

    /**
     * Assigned only in the non-empty branch of setUnavailableProductsList.
     */
    private lateinit var productsAdapter: UnavailableProductsAdapter

    private val removeProductButton: MibevelButton by lazy {
        findViewById(R.id.widget_products_unavailable_remove_product_button) as MibevelButton
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Runs in all three constructors after the super call, so the layout is inflated however the
     * view is created.
     */
    init {
        View.inflate(context, R.layout.widget_products_unavailable, this)
    }

    fun setUnavailableProductsList(list: List<CartItem>) {

        // An empty list hides the list, the count and the remove button, leaving only the
        // information view with the all-unavailable text.
        if (list.isEmpty()) {

            this.productsList.gone()
            productsListSize.gone()
            removeProductButton.gone()

            informationView.setDescription(informationView.context.getString(R.string.unavailable_all_products_text))

        } else {

            this.productsList.visible()
            productsListSize.visible()
            removeProductButton.visible()

            informationView.setDescription(informationView.context.getString(R.string.unavailable_product_text))

            // A new adapter and layout manager replace any earlier ones, so each call shows
            // exactly the given list.
            productsAdapter = UnavailableProductsAdapter(list)
            this.productsList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            this.productsList.adapter = productsAdapter
            // The first list.size picks the plural form and the second fills the format argument,
            // so 3 items use the "other" form with 3 in the text.
            productsListSize.text = context.resources.getQuantityString(R.plurals.quantity_products_unavailable, list.size, list.size)
        }
    }

    /**
     * The listener is passed straight to the remove button, which stays hidden while the list is
     * empty.
     */
    fun setRemoveProductsButtonClickListener(listener: View.OnClickListener?) {
        removeProductButton.setOnClickListener(listener)
    }
}
