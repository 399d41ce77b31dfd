/*
 * Hosts the search field and its list, with SearchPresenter deciding what fills the list. Typed
 * text goes to the presenter as it changes, and the presenter answers through the set* calls, each
 * of which replaces the adapter's rows and the list title. Submitting, tapping a text row or
 * removing a recent search also goes to the presenter. The presenter then calls back
 * showSearchResult or openProduct, which leave through RedirectController. The field opens
 * expanded, and collapsing it closes the screen.
 */
package br.com.mibevel.base.search.presentation.search

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.base.R
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.SearchCriteria
import br.com.mibevel.provider.model.TopSearchesResult
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.helper.SearchMenuItemTintHelper

/**
 * The search screen: the search field in the toolbar, and below it the recent, popular or top
 * searches, then suggestions and products while typing. A submitted query opens its results; an
 * EAN (digits only) opens its product.
 */
class SearchActivity : MibevelBaseActivity(), SearchContract.View, SearchAdapterListener {

    private lateinit var presenter: SearchContract.Presenter
    private lateinit var listTitle: TextView
    private lateinit var smallLoading: View
    /**
     * This activity is the listener for text row taps and removals; product taps go to
     * openProduct.
     */
    private val adapter = SearchAdapter(this) { openProduct(it) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        setDisplayHomeAsUpEnabled(true)

        listTitle = findViewById(R.id.search_list_title)
        smallLoading = findViewById(R.id.search_small_loading)
        findViewById<RecyclerView>(R.id.search_list).apply {
            layoutManager = LinearLayoutManager(this@SearchActivity)
            adapter = this@SearchActivity.adapter
        }

        presenter = SearchPresenter(this)
        presenter.init()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_search, menu)
        val item = menu.findItem(R.id.menu_search_item)
        val searchView = item.actionView as SearchView
        // The store's configured hint is used first; without one, the app's default string.
        searchView.queryHint = StoreConfig.getString(ConfigurationEnum.searchPlaceholderText) ?: getString(R.string.search_hint)
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // A query of 8 to 14 characters, all digits, is treated as an EAN, for example
                // "78912345"; "12345" or "abc12345" run a text search instead.
                if (query.length in 8..14 && query.all { it.isDigit() }) {
                    presenter.openSearchByEan(query)
                } else {
                    presenter.openSearch(query, true)
                }
                // Returning true marks the submit as handled, so SearchView does not act on it any
                // further.
                return true
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // Every change, including clearing the field, goes to the presenter.
                presenter.search(newText)
                return true
            }
        })
        item.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem) = true

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                // Collapsing the field closes the screen rather than leaving it open without a
                // field.
                finish()
                return true
            }
        })
        // Opened expanded so the field is ready for typing as soon as the screen appears.
        item.expandActionView()
        SearchMenuItemTintHelper.tint(item)
        return true
    }

    private fun showTexts(title: Int, texts: List<String>, removable: Boolean) {
        listTitle.setText(title)
        // The heading is hidden when the list is empty, so no title shows over an empty list.
        listTitle.visibility = if (texts.isEmpty()) View.GONE else View.VISIBLE
        adapter.setTexts(texts, removable)
    }

    override fun setSuggestions(suggestions: List<String>) = showTexts(R.string.search_suggestions, suggestions, false)

    /**
     * Null terms show as an empty list.
     */
    override fun setTopSearches(recentSearcher: TopSearchesResult) =
        showTexts(R.string.search_top, recentSearcher.terms ?: listOf(), false)

    override fun setPopularSearch(search: List<String>) = showTexts(R.string.search_popular, search, false)

    /**
     * Only recent searches get the remove button on their rows.
     */
    override fun setRecentSearch(search: List<String>) = showTexts(R.string.search_recent, search, true)

    override fun setProducts(products: List<Product>) {
        listTitle.setText(R.string.search_products)
        // Same heading rule as showTexts: hidden when there are no products.
        listTitle.visibility = if (products.isEmpty()) View.GONE else View.VISIBLE
        adapter.setProducts(products)
    }

    override fun openProduct(product: Product) {
        RedirectController.redirect(this, ModuleName.PRODUCT, product)
    }

    override fun showSearchResult(criteria: SearchCriteria) {
        RedirectController.redirect(this, ModuleName.SEARCH_RESULT, criteria)
    }

    override fun showSmallLoading() {
        smallLoading.visibility = View.VISIBLE
    }

    override fun dismissSmallLoading() {
        smallLoading.visibility = View.GONE
    }

    override fun showProductNotFoundError() {
        Toast.makeText(this, R.string.search_product_not_found, Toast.LENGTH_LONG).show()
    }

    override fun onClickText(text: String) {
        presenter.openSearch(text, true)
    }

    override fun onRemoveSearchQuery(query: String) {
        presenter.removeSearchQuery(query)
    }
}
