/*
 * Selection dialog that lists ordering options, each a pair of strings. Its constructor sets the
 * title and the select-button text. Each row is rendered by Holder, which shows only the pair's
 * second value.
 */
package br.com.mibevel.base.search.presentation.result

import android.content.Context
import android.view.View
import br.com.mibevel.utils.ui.R
import br.com.mibevel.utils.ui.dialog.MibevelSelectionDialogV2

class SearchResultOrdinationDialog(
    context: Context,
    options: List<Pair<String, String>> = listOf(),
    selected: Int = -1
) :
    MibevelSelectionDialogV2<Pair<String, String>>(context, options, selected) {

    init {
        setTitle(R.string.order_by)
        selectButton.setText(R.string.ordenation)
    }

    override fun creator(view: View): MibevelSelectionDialogV2.Holder<Pair<String, String>> = Holder(
        view
    )

    class Holder(view: View) : MibevelSelectionDialogV2.Holder<Pair<String, String>>(view) {

        override fun setOption(item: Pair<String, String>) {
            option.text = item.second
        }

    }

    interface Listener : MibevelSelectionDialogV2.Listener<Pair<String, String>>
}
