/*
 * Pages of search results for the category are loaded into a ProductListAdapter shown in the
 * section's list. The first page loads in init, and another loads whenever the given scroll view
 * reaches its bottom. loading blocks overlapping requests. total, updated from each result, stops
 * paging once the adapter holds that many items.
 */
package br.com.mibevel.base.widget

import android.content.Context
import android.view.View
import androidx.core.widget.NestedScrollView
import br.com.mibevel.base.R
import br.com.mibevel.base.utils.FastGridProductImplement
import br.com.mibevel.provider.model.FacetItem
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.SearchCriteria
import br.com.mibevel.provider.model.SearchResult
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.searchpresenter.SearchService

/**
 * The products of the category, one more page each time the screen is scrolled to its end, in the
 * order of that index in the search's orders (the search's own order for any other number).
 */
class MibevelInfiniteVitrine(context: Context, fastGrid: FastGridProductImplement?, private val category: String?, scroll: NestedScrollView?, orderBy: Int)
    : MibevelProductSection(context, context.getString(R.string.label_product_more_of_category), false) {

    private val adapter = ProductListAdapter(fastGrid)
    private var page = 0
    private var loading = false
    /**
     * This is Int.MAX_VALUE until the first result arrives, so the first load is never blocked by
     * it.
     */
    private var total = Int.MAX_VALUE
    /**
     * getOrNull gives null for an index outside the array, such as -1, and orderBy is then sent as
     * null.
     */
    private val order = context.resources.getStringArray(R.array.search_result_order_values).getOrNull(orderBy)

    init {
        list.adapter = adapter
        list.visibility = View.VISIBLE
        loadMore()
        // This replaces any scroll listener already set on that scroll view. The bottom is reached
        // when scrollY equals the child's height minus the view's own height, for example 3000 −
        // 1000 = 2000.
        scroll?.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { view, _, scrollY, _, _ ->
            if (scrollY >= view.getChildAt(0).measuredHeight - view.measuredHeight) loadMore()
        })
    }

    private fun loadMore() {
        if (loading || adapter.itemCount >= total) return
        loading = true
        val criteria = SearchCriteria().apply {
            facetItems = listOf(FacetItem().apply { value = "Categoria=$category" })
            // The page counter is incremented before the request, so the first request asks for
            // page 1.
            page = ++this@MibevelInfiniteVitrine.page
            orderBy = order
        }
        SearchService.getInstance().search(criteria, object : ServiceObserver<SearchResult>(SearchResult::class.java) {
            override fun onSuccess(result: SearchResult) {
                loading = false
                total = result.total
                adapter.addAll(result.products.orEmpty())
            }

            override fun onError(error: MibevelError) {
                // A failed page is stepped back, so the next load asks for the same page again.
                this@MibevelInfiniteVitrine.page--
                loading = false
            }
        })
    }
}
