/*
 * Declares how the search result screen's presenter and view talk to each other. The presenter is
 * initialized with optional criteria and titles, then drives paging, ordering and filtering by
 * calling the view's display methods. The view also inherits loading-dialog, error and toast
 * handling from shared UI interfaces.
 */
package br.com.mibevel.base.search.presentation.result

import br.com.mibevel.provider.model.AvailableLayoutGrid
import br.com.mibevel.provider.model.FacetItem
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.SearchCriteria
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface
import br.com.mibevel.utils.ui.interfaces.MibevelToastInterface

interface SearchResultContract {
    interface View : LoadingDialogInterface, ErrorHandlerInterface, MibevelToastInterface {
        fun setTotalProducts(totalProducts: Int)
        fun setScreenTitle(title: String)
        fun setSearchTerm(
            isResultFromSearch: Boolean,
            searchTerm: String
        )

        fun setProductListDisplayType(gridOption: AvailableLayoutGrid)
        fun clearProductList()
        fun addProducts(products: List<Product>)
        fun setLoadingMoreVisibility(show: Boolean)
        fun setCanLoadMore(canLoad: Boolean)
        /**
         * Options are pairs of strings in the same shape SearchResultOrdinationDialog takes, and
         * that dialog shows each pair's second value as its label.
         */
        fun openOrdinationDialog(
            orderBy: List<Pair<String, String>>,
            currentOrdination: Int
        )
        fun closeDueToErrorWhileStartingSearch()

        fun setFilterEnabled(filterEnabled: Boolean)
        fun showFilterList(availableFilters: List<FacetItem>)
        fun hideFilterList()
        fun openFilter(
            criteria: SearchCriteria,
            selectedOptions: List<FacetItem>
        )

        fun showEmptySearchPlaceHolder()
    }


    interface Presenter {
        /**
         * searchCriteria may be null, and both title parameters are named for starting without
         * search criteria. isResultFromSearch matches the flag the view receives in setSearchTerm.
         */
        fun init(
            searchCriteria: SearchCriteria?,
            titleWhenStartingWithoutASearchCriteria: String?,
            titleWhenStartingWithoutASearchCriteriaFormat: String?,
            isResultFromSearch: Boolean
        )

        fun loadMore()
        fun openChangeOrdination()
        fun selectOrdination(selectedOrdination: Pair<String, String>)

        fun openFilter()
        fun selectFilter(selected: List<FacetItem>)
    }
}
