/*
 * Shows the pages of products a search returns, with SearchResultPresenter deciding what the view
 * shows. onCreate builds the presenter with the sort options and passes it the criteria and title
 * from the intent. From then on the presenter drives the screen through the
 * SearchResultContract.View calls below. Scrolling to the end asks the presenter for the next
 * page. The sort button opens a dialog whose choice goes back to the presenter, and the filter
 * button starts FacetActivity, whose chosen facets come back through onActivityResult.
 */
package br.com.mibevel.base.search.presentation.result

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.base.FacetActivity
import br.com.mibevel.base.R
import br.com.mibevel.base.search.presentation.search.SearchAdapter
import br.com.mibevel.base.widget.GridItemDecoration
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.provider.model.AvailableLayoutGrid
import br.com.mibevel.provider.model.FacetItem
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.SearchCriteria
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.widget.MibevelPlaceHolder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * The products a search finds (SearchResultController's extras), with their total, more pages as
 * the list reaches its end, a choice of order and the facet filters of FacetActivity.
 */
class SearchResultActivity : MibevelBaseActivity(), SearchResultContract.View {

    companion object {
        const val EXTRA_CRITERIA = "ExtraCriteria"
        const val EXTRA_SOURCE = "ExtraSource"
        const val EXTRA_TERM = "ExtraTerm"
        const val EXTRA_TITLE = "ExtraTitle"
        /**
         * Request code of the FacetActivity launch; onActivityResult reads only results that come
         * back with it.
         */
        private const val FACET_REQUEST = 71

        /**
         * Only SEARCH makes the search term line visible; a missing extra or any other value
         * counts as not from search.
         */
        enum class Source { OTHER, SEARCH }
    }

    private lateinit var presenter: SearchResultContract.Presenter
    private lateinit var list: RecyclerView
    private lateinit var filterList: LinearLayout
    private lateinit var empty: MibevelPlaceHolder
    /**
     * Built with no SearchAdapterListener, so text rows would ignore taps; this screen only ever
     * puts products in it.
     */
    private val adapter = SearchAdapter(null) { openProduct(it) }
    /**
     * A copy of the presenter's flag, set through setCanLoadMore, so the scroll listener can skip
     * loadMore once the last page is in.
     */
    private var canLoadMore = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_result)
        setDisplayHomeAsUpEnabled(true)

        list = findViewById(R.id.search_result_list)
        filterList = findViewById(R.id.search_result_filter_list)
        empty = findViewById(R.id.search_result_empty)
        list.adapter = adapter
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // canScrollVertically(1) is false once the list cannot move further down, so this
                // fires on every scroll event at the end; the presenter's loading check keeps it
                // to one request at a time.
                if (canLoadMore && !recyclerView.canScrollVertically(1)) presenter.loadMore()
            }
        })

        val values = resources.getStringArray(R.array.search_result_order_values)
        val labels = resources.getStringArray(R.array.search_result_order_labels)
        // Pairs each sort value with the label at the same index; zip stops at the shorter array,
        // so an extra value or label is dropped.
        presenter = SearchResultPresenter(this, values.zip(labels))
        findViewById<Button>(R.id.search_result_order).setOnClickListener { presenter.openChangeOrdination() }
        findViewById<Button>(R.id.search_result_filter).setOnClickListener { presenter.openFilter() }

        // A missing criteria extra makes Gson return null, and the presenter then builds criteria
        // from the title; the title falls back from EXTRA_TITLE to EXTRA_TERM.
        presenter.init(
            Gson().fromJson(intent.getStringExtra(EXTRA_CRITERIA), SearchCriteria::class.java),
            intent.getStringExtra(EXTRA_TITLE) ?: intent.getStringExtra(EXTRA_TERM),
            getString(R.string.search_result_title_format),
            intent.getSerializableExtra(EXTRA_SOURCE) == Source.SEARCH
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled result or one without data leaves the current filters and list as they are.
        if (requestCode == FACET_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
            val type = object : TypeToken<List<FacetItem>>() {}.type
            // A missing facets extra parses to null and becomes an empty list, which hides the
            // filter chips and reruns the search with no filters.
            presenter.selectFilter(Gson().fromJson<List<FacetItem>>(data.getStringExtra(FacetActivity.EXTRA_FACETS), type) ?: listOf())
        }
    }

    private fun openProduct(product: Product) {
        RedirectController.redirect(this, ModuleName.PRODUCT, product)
    }

    override fun setTotalProducts(totalProducts: Int) {
        // getQuantityString picks the plural form for the count and also fills the count in as the
        // format argument.
        findViewById<TextView>(R.id.search_result_total).text =
            resources.getQuantityString(R.plurals.search_result_total, totalProducts, totalProducts)
    }

    override fun setScreenTitle(title: String) {
        setTitle(title)
    }

    override fun setSearchTerm(isResultFromSearch: Boolean, searchTerm: String) {
        val term = findViewById<TextView>(R.id.search_result_term)
        term.text = getString(R.string.search_result_term, searchTerm)
        // The term is always written but shown only for results reached from the search screen.
        term.visibility = if (isResultFromSearch) View.VISIBLE else View.GONE
    }

    override fun setProductListDisplayType(gridOption: AvailableLayoutGrid) {
        // More than one column gives a grid with spacing between cells; one or fewer gives a
        // single-column list.
        if (gridOption.columns > 1) {
            list.layoutManager = GridLayoutManager(this, gridOption.columns)
            list.addItemDecoration(GridItemDecoration(
                resources.getDimensionPixelSize(R.dimen.grid_spacing), resources.getDimensionPixelSize(R.dimen.grid_spacing_small)))
        } else {
            list.layoutManager = LinearLayoutManager(this)
        }
    }

    override fun clearProductList() {
        adapter.setProducts(listOf())
        // A fresh first page hides the placeholder; the presenter shows it again if that page
        // comes back empty.
        empty.visibility = View.GONE
    }

    override fun addProducts(products: List<Product>) {
        adapter.addProducts(products)
    }

    override fun setLoadingMoreVisibility(show: Boolean) {
        findViewById<View>(R.id.search_result_loading_more).visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setCanLoadMore(canLoad: Boolean) {
        canLoadMore = canLoad
    }

    override fun openOrdinationDialog(orderBy: List<Pair<String, String>>, currentOrdination: Int) {
        SearchResultOrdinationDialog(this, orderBy, currentOrdination).apply {
            // The listener is set before show so the first choice is not missed; the position is
            // ignored, and the chosen (value, label) pair goes to the presenter, which restarts
            // the search with it.
            listener = object : SearchResultOrdinationDialog.Listener {
                override fun onOptionSelected(position: Int, option: Pair<String, String>) {
                    presenter.selectOrdination(option)
                }
            }
        }.show()
    }

    override fun closeDueToErrorWhileStartingSearch() {
        // Called only when the first page fails, so the user is not left on an empty screen.
        finish()
    }

    override fun setFilterEnabled(filterEnabled: Boolean) {
        findViewById<View>(R.id.search_result_filter).isEnabled = filterEnabled
    }

    override fun showFilterList(availableFilters: List<FacetItem>) {
        // Cleared first so a new selection replaces the chips instead of adding to them.
        filterList.removeAllViews()
        for (item in availableFilters) {
            // Inflated with attachToRoot false so the chip takes the filter row's layout params,
            // then added by hand.
            val chip = layoutInflater.inflate(R.layout.adapter_search_result_filter, filterList, false) as TextView
            chip.text = item.name
            filterList.addView(chip)
        }
        filterList.visibility = View.VISIBLE
    }

    override fun hideFilterList() {
        filterList.visibility = View.GONE
    }

    override fun openFilter(criteria: SearchCriteria, selectedOptions: List<FacetItem>) {
        val intent = Intent(this, FacetActivity::class.java)
        // The criteria and current selections travel as JSON; FacetActivity's answer comes back
        // under FACET_REQUEST.
        intent.putExtra(FacetActivity.EXTRA_SEARCH_CRITERIA, Gson().toJson(criteria))
        intent.putExtra(FacetActivity.EXTRA_FACETS, Gson().toJson(selectedOptions))
        startActivityForResult(intent, FACET_REQUEST)
    }

    override fun showEmptySearchPlaceHolder() {
        empty.visibility = View.VISIBLE
    }
}
