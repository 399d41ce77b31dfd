package br.com.mibevel.utils.ui.widget

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * [LinearLayoutSwitchScrollManager] is a LinearLayoutManager compatible object that allow you to disable or enable the
 * recyclerview scroll manager in realtime.
 *
 * Supports [isScrollVerticalEnabled] and [isScrollHorizontalEnabled] to disable the Vertial and Horizontal scroll.
 *
 */
class LinearLayoutSwitchScrollManager @JvmOverloads constructor(
    context: Context,
    orientation: Int = VERTICAL,
    reverseLayout: Boolean = false
) : LinearLayoutManager(context, orientation, reverseLayout) {

    /**
     * Read on each scroll check, so changes apply at once without rebuilding the list.
     */
    var isScrollVerticalEnabled = true
    var isScrollHorizontalEnabled = true

    /**
     * The flag can only disable scrolling; it never enables the axis the orientation does not
     * scroll.
     */
    override fun canScrollVertically(): Boolean {
        return super.canScrollVertically() && isScrollVerticalEnabled
    }

    override fun canScrollHorizontally(): Boolean {
        return super.canScrollHorizontally() && isScrollHorizontalEnabled
    }
}
