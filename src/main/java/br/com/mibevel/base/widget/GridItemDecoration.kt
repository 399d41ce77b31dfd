/*
 * For each item, the column comes from the adapter position and the span count, which is 1 when
 * the layout manager isn't a GridLayoutManager. The first and last columns get the full spacing on
 * their outer side. Inner sides get half of spacingSmall, so two neighbours add up to one
 * spacingSmall. With 3 columns, position 4 falls in column 1 and gets spacingSmall/2 on both sides
 * and spacingSmall on top.
 */
package br.com.mibevel.base.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing of a grid: the outer edges get spacing, the gaps between cells spacingSmall.
 */
class GridItemDecoration(private val spacing: Int, private val spacingSmall: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val columns = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        val position = parent.getChildAdapterPosition(view)
        val column = position % columns
        outRect.left = if (column == 0) spacing else spacingSmall / 2
        outRect.right = if (column == columns - 1) spacing else spacingSmall / 2
        // Only the first row gets spacing on top. No bottom offset is set.
        outRect.top = if (position < columns) spacing else spacingSmall
    }
}
