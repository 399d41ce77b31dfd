/*
 * Pairs the search screen's presenter with its view. The presenter receives user actions and
 * service results and pushes lists, products, loading state and errors back through the view's
 * methods.
 */
package br.com.mibevel.base.search.presentation.search

import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.SearchCriteria
import br.com.mibevel.provider.model.TopSearchesResult
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface

interface SearchContract {

    interface Presenter {

        fun init()

        fun search(query: String)

        /**
         * saveQuery defaults to false, so a plain call opens results without adding the query to
         * the stored recent list.
         */
        fun openSearch(query: String, saveQuery: Boolean = false)

        fun saveSearchQuery(query: String)

        fun removeSearchQuery(query: String)

        fun openSearchByEan(ean: String)

        fun hasIntelligentSearch(): Boolean

    }

    /**
     * Loading and error display come from the two inherited interfaces; the presenter uses their
     * full dialog for page loads and EAN lookups.
     */
    interface View : LoadingDialogInterface, ErrorHandlerInterface {

        fun setSuggestions(suggestions: List<String>)

        fun setTopSearches(recentSearcher: TopSearchesResult)

        fun setPopularSearch(search: List<String>)

        fun setRecentSearch(search: List<String>)

        fun openProduct(product: Product)

        fun showSearchResult(criteria: SearchCriteria)

        /**
         * A lighter indicator than the loading dialog, paired with typed autocomplete requests.
         */
        fun showSmallLoading()

        fun dismissSmallLoading()

        fun setProducts(products: List<Product>)

        fun showProductNotFoundError()

    }

}
