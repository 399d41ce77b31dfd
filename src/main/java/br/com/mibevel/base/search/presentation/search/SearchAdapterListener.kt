/*
 * Two callbacks for taps on a text row and for removing a query.
 */
package br.com.mibevel.base.search.presentation.search

interface SearchAdapterListener {
    fun onClickText(text: String)
    fun onRemoveSearchQuery(query: String)
}
