/*
 * Drives the search screen. init loads popular terms, falling back to stored recent queries, and
 * loads top searches when the store enables intelligent search. Typed queries of four or more
 * characters run a five-result autocomplete search, and its results reach the view as products or
 * suggestions. Recent queries live as one JSON list in shared preferences, read by getLatestSearch
 * and rewritten by saveSearchQuery and removeSearchQuery. Each typed search flags the previous
 * observer as cancelled, so late responses are dropped.
 */
package br.com.mibevel.base.search.presentation.search

import androidx.annotation.VisibleForTesting
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.SearchCriteria
import br.com.mibevel.provider.model.SearchResult
import br.com.mibevel.provider.model.TopSearchesResult
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.searchpresenter.SearchCallback
import br.com.mibevel.searchpresenter.SearchService
import br.com.mibevel.service.MibevelApplication
import br.com.mibevel.service.singleton.MibevelConfig
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.extensions.putJson
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Open so a test subclass can override doSearch.
 */
open class SearchPresenter(val view: SearchContract.View) : SearchContract.Presenter {

    companion object {

        const val KEY_SEARCH_QUERY_CACHE = "cachedList"

        /**
         * The search method sets cancel on the previous observer. Every subclass here checks it
         * first and returns without touching the view.
         */
        abstract class SearchObserver : ServiceObserver<SearchResult>(SearchResult::class.java) {
            var cancel = false
        }

    }

    /**
     * Set only on success, so a failed top-searches load is retried on a later init call.
     */
    private var hasTopSearchesResult = false
    /**
     * Holds the newest autocomplete observer so the next typed search can cancel it.
     */
    private var lastSearch: SearchObserver? = null
    /**
     * Read once when the presenter is built. When true, typed searches run no request, and init
     * loads top searches.
     */
    private val hasIntelligentSearch: Boolean = StoreConfig.getBoolean(ConfigurationEnum.intelligentSearch)

    override fun init() {
        // With popular lists enabled, recent queries appear only if the popular request fails.
        if (StoreConfig.getBoolean(ConfigurationEnum.showPopularListOnSearch)) {
            view.showLoadingDialog()
            SearchService.getInstance().getPopularSearch(object : ServiceObserver<List<String>>(List::class.java) {
                override fun onSuccess(result: List<String>) {
                    view.dismissLoadingDialog()
                    view.setPopularSearch(result)
                }

                override fun onError(error: MibevelError) {
                    view.dismissLoadingDialog()

                    if (getLatestSearch().isNotEmpty()) {
                        showRecentSearch()
                    }
                }
            })
        } else if (getLatestSearch().isNotEmpty()) {
            showRecentSearch()
        }

        if (hasIntelligentSearch) {
            topSearches()
        }
    }

    override fun search(query: String) {
        // Queries of zero to three characters are ignored. For example, "mil" returns here and
        // leaves any pending request uncancelled.
        if (query.length < 4) {
            return
        }
        // Cancellation happens even when intelligent search is on, which silences the old request
        // while starting none.
        lastSearch?.cancel = true

        if (!hasIntelligentSearch) {
            normalSearch(query)
        }
    }

    private fun normalSearch(query: String) {
        val observer = object : SearchObserver() {
            override fun onSuccess(result: SearchResult) {
                if (cancel) {
                    return
                }

                view.dismissSmallLoading()
                onSearchResult(result)
            }

            override fun onError(error: MibevelError) {
                if (cancel) {
                    return
                }
                view.dismissSmallLoading()
                view.showError(error)
            }
        }
        // Stored before the request starts, so a quicker next keystroke can cancel it.
        lastSearch = observer
        view.showSmallLoading()
        val searchCriteria = createSearchCriteria(query)
        // Autocomplete mode with at most five results, unlike the plain criteria that openSearch
        // passes to the view.
        searchCriteria.autoComplete = true
        searchCriteria.size = 5
        doSearch(searchCriteria, observer)
    }

    override fun openSearch(query: String, saveQuery: Boolean) {
        ExternalApis.sendSearchReturn(query)

        if (saveQuery) {
            saveSearchQuery(query)
        }

        view.showSearchResult(createSearchCriteria(query))
    }

    override fun saveSearchQuery(query: String) {
        // Empty queries are never stored.
        if (query.isEmpty()) {
            return
        }

        val latestSearchList = getLatestSearch()
                .toMutableList()
        // The newest query goes first; an existing copy is removed first, so order comes from
        // this list.
        latestSearchList.remove(query)
        latestSearchList.add(0, query)

        // Caps the list at five. For example, [q, a, b, c, d, e] after insertion becomes [q, a, b,
        // c, d].
        val filteredRecentList = if (latestSearchList.size > 5) {
            latestSearchList.slice(0..4)
        } else {
            latestSearchList
        }

        MibevelConfig.getInstance().getSharedPreferences(MibevelApplication.getInstance()).edit().apply {
            // toSet keeps the order and drops any remaining duplicates.
            putJson(KEY_SEARCH_QUERY_CACHE, filteredRecentList.toSet())
            apply()
        }
    }

    override fun removeSearchQuery(query: String) {
        if (query.isEmpty()) {
            return
        }

        val latestSearchList = getLatestSearch()
                .toMutableList()
        // Only the first matching entry is removed. No size cap is applied here because removal
        // only shrinks the list.
        latestSearchList.remove(query)

        MibevelConfig.getInstance().getSharedPreferences(MibevelApplication.getInstance()).edit().apply {
            putJson(KEY_SEARCH_QUERY_CACHE, latestSearchList)
            apply()
        }
    }

    override fun openSearchByEan(ean: String) {
        view.showLoadingDialog()

        // The criteria carry only the EAN. The same object is handed to the view when several
        // products match.
        val searchCriteria = SearchCriteria().apply {
            EAN = ean
        }

        doSearch(searchCriteria, object : ServiceObserver<SearchResult>(SearchResult::class.java) {
            override fun onSuccess(result: SearchResult) {
                view.dismissLoadingDialog()

                val products = result.products
                // Null or empty results show not-found. Exactly one product opens it directly, and
                // more than one opens the full result screen.
                if (products.isNullOrEmpty()) {
                    view.showProductNotFoundError()
                } else if (products.size == 1) {
                    view.openProduct(products.first())
                } else {
                    view.showSearchResult(searchCriteria)
                }

            }

            override fun onError(error: MibevelError) {
                view.dismissLoadingDialog()
                view.showError(error)
            }
        })
    }

    override fun hasIntelligentSearch(): Boolean {
        return hasIntelligentSearch
    }

    @VisibleForTesting
    protected open fun doSearch(criteria: SearchCriteria, callback: ServiceObserver<SearchResult>) {
        SearchService.getInstance().search(criteria, callback)
    }

    private fun topSearches() {
        // Top searches load once per presenter after a success.
        if (hasTopSearchesResult) {
            return
        }

        view.showLoadingDialog()
        @Suppress("RemoveExplicitSuperQualifier")
        val callback = object : SearchCallback.TopSearchesReturn() {
            override fun returnSuccess(result: TopSearchesResult) {
                view.dismissLoadingDialog()
                view.setTopSearches(result)
                hasTopSearchesResult = true
            }

            override fun returnError(error: MibevelError) {
                view.dismissLoadingDialog()
                view.showError(error)
            }
        }

        SearchService.getInstance().getRecentSearches(callback)
    }

    internal fun showRecentSearch() {
        // Always reads the stored list afresh rather than using a cached copy.
        view.setRecentSearch(this.getLatestSearch())
    }

    internal fun getLatestSearch(): List<String> {
        val sharedPreferences = MibevelConfig.getInstance().getSharedPreferences(MibevelApplication.getInstance())
        // Unparsable stored text, caught by the catch, or a null parse result, caught by the
        // elvis, both yield an empty list, so callers never get null.
        return try {
            Gson().fromJson<List<String>>(sharedPreferences.getString(KEY_SEARCH_QUERY_CACHE, ""), object : TypeToken<List<String>>() {

            }.type)
        } catch (e: Exception) {
            listOf()
        } ?: listOf()
    }

    private fun createSearchCriteria(query: String): SearchCriteria {
        return SearchCriteria().apply {
            this.query = query
        }
    }

    private fun onSearchResult(result: SearchResult) {
        // Products win when present. If there are none but terms exist, suggestions are shown.
        // Otherwise an empty product list is sent, e.g. products = [] and terms = null gives
        // setProducts([]).
        when {
            !result.products.isNullOrEmpty() -> view.setProducts(result.products!!)
            result.terms != null -> view.setSuggestions(result.terms!!)
            else -> view.setProducts(result.products ?: listOf())
        }
    }

}
