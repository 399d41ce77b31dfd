/*
 * Runs a paged product search for SearchResultActivity. init fixes the criteria, title, term and
 * layout, then starts the first search. loadMore fetches the next page, and a new sort order or
 * filter set restarts from page one. Each request is tagged with the current generation, so a
 * response that arrives after a newer search has started is dropped. criteria is one shared
 * object, changed in place with page, size, order and facets before every request.
 */
package br.com.mibevel.base.search.presentation.result

import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.AvailableLayoutGrid
import br.com.mibevel.provider.model.FacetItem
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.SearchCriteria
import br.com.mibevel.provider.model.SearchResult
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.searchpresenter.SearchService
import br.com.mibevel.service.singleton.StoreConfig
import com.google.gson.Gson

/**
 * Searches page by page, PAGE_SIZE products at a time, until the total the search reports is
 * listed; a new order or filter starts again from the first page.
 */
class SearchResultPresenter(
    private val view: SearchResultContract.View,
    private val orderBy: List<Pair<String, String>>
) : SearchResultContract.Presenter {

    companion object {
        const val PAGE_SIZE = 10
    }

    private lateinit var criteria: SearchCriteria
    private var selectedFilters: List<FacetItem> = listOf()
    private var page = 1
    private var loadedProducts = 0
    private var canLoadMore = false
    private var loading = false
    /**
     * Becomes true at the first successful page; until then an error closes the screen.
     */
    private var started = false
    /**
     * Bumped by each new search; responses tagged with an older value are ignored.
     */
    private var generation = 0

    override fun init(
        searchCriteria: SearchCriteria?,
        titleWhenStartingWithoutASearchCriteria: String?,
        titleWhenStartingWithoutASearchCriteriaFormat: String?,
        isResultFromSearch: Boolean
    ) {
        val title = titleWhenStartingWithoutASearchCriteria
        // Without criteria, a new one searches for the title text itself.
        criteria = searchCriteria ?: SearchCriteria().apply { query = title }
        // Example: no criteria, title "shoes" and a format with one %s give the format with
        // "shoes" put in. With criteria, the plain title is used, else the query, else an empty
        // string.
        if (searchCriteria == null && titleWhenStartingWithoutASearchCriteriaFormat != null && title != null) {
            view.setScreenTitle(String.format(titleWhenStartingWithoutASearchCriteriaFormat, title))
        } else {
            view.setScreenTitle(title ?: criteria.query ?: "")
        }
        view.setSearchTerm(isResultFromSearch, criteria.query ?: title ?: "")
        view.setProductListDisplayType(
            Gson().fromJson(StoreConfig.getJson(ConfigurationEnum.availableLayoutGrid), AvailableLayoutGrid::class.java)
                ?: AvailableLayoutGrid()
        )
        // Facets already in the incoming criteria count as selected.
        selectedFilters = criteria.facetItems ?: listOf()
        view.setFilterEnabled(true)
        search()
    }

    override fun loadMore() {
        // The loading check stops repeated scroll events from requesting the same page twice.
        if (canLoadMore && !loading) {
            view.setLoadingMoreVisibility(true)
            load()
        }
    }

    override fun openChangeOrdination() {
        // indexOfFirst gives -1 when the current order matches no option, for example when none is
        // set yet.
        view.openOrdinationDialog(orderBy, orderBy.indexOfFirst { it.first == criteria.orderBy })
    }

    override fun selectOrdination(selectedOrdination: Pair<String, String>) {
        criteria.orderBy = selectedOrdination.first
        search()
    }

    override fun openFilter() {
        view.openFilter(criteria, selectedFilters)
    }

    override fun selectFilter(selected: List<FacetItem>) {
        selectedFilters = selected
        // An empty selection hides the chips; any selection restarts the search from page one.
        if (selected.isEmpty()) view.hideFilterList() else view.showFilterList(selected)
        search()
    }

    private fun search() {
        // A new generation makes any page still in flight be dropped on arrival. loading is not
        // reset here; the new response clears it.
        generation++
        page = 1
        loadedProducts = 0
        view.showLoadingDialog()
        load()
    }

    private fun load() {
        val requestGeneration = generation
        loading = true
        criteria.page = page
        criteria.size = PAGE_SIZE
        // An empty selection is sent as null, not as an empty list.
        criteria.facetItems = selectedFilters.ifEmpty { null }
        SearchService.getInstance().search(criteria, object : ServiceObserver<SearchResult>(SearchResult::class.java) {
            override fun onSuccess(result: SearchResult) {
                // A stale response from an earlier search changes no state at all.
                if (requestGeneration != generation) return
                loading = false
                started = true
                view.dismissLoadingDialog()
                view.setLoadingMoreVisibility(false)
                val products = result.products ?: listOf()
                // Only the first page resets the list, sets the total and may show the empty
                // placeholder.
                if (page == 1) {
                    view.clearProductList()
                    view.setTotalProducts(result.total)
                    if (products.isEmpty()) view.showEmptySearchPlaceHolder()
                }
                view.addProducts(products)
                loadedProducts += products.size
                page++
                canLoadMore = products.isNotEmpty() && loadedProducts < result.total
                view.setCanLoadMore(canLoadMore)
            }

            override fun onError(error: MibevelError) {
                if (requestGeneration != generation) return
                loading = false
                view.dismissLoadingDialog()
                view.setLoadingMoreVisibility(false)
                view.showError(error)
                // Errors after a page has shown keep the screen and its products.
                if (!started) view.closeDueToErrorWhileStartingSearch()
            }
        })
    }
}
