/*
 * Draws one circle per adapter item of the attached ViewPager2 and sizes itself from that count
 * and from a radius and gap given in dp. setViewPager and the page-change callback keep selected
 * in step with the pager and ask for a new measure and draw. onDraw then centres the row of dots
 * within the padding.
 */
package br.com.mibevel.utils.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import br.com.mibevel.service.singleton.StoreTheme
import br.com.mibevel.utils.ui.R

/**
 * A row of dots, one per page of a ViewPager2; the current page's dot takes the theme's primary
 * colour.
 */
class MibevelPageIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Radius 4 dp and gap 8 dp, turned into pixels with the screen density.
     */
    private val radius = 4 * resources.displayMetrics.density
    private val spacing = 8 * resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var viewPager: ViewPager2? = null
    private var selected = 0

    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            selected = position
            requestLayout()
            invalidate()
        }
    }

    /**
     * Zero while no pager or adapter is set, which makes onDraw draw nothing.
     */
    private val count: Int
        get() = viewPager?.adapter?.itemCount ?: 0

    fun setViewPager(viewPager: ViewPager2) {
        // Detaches the callback from any earlier pager so only the new one moves the selection.
        this.viewPager?.unregisterOnPageChangeCallback(pageChangeCallback)
        this.viewPager = viewPager
        selected = viewPager.currentItem
        viewPager.registerOnPageChangeCallback(pageChangeCallback)
        requestLayout()
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // E.g. 3 pages at density 2 (radius 8, gap 16 px): 3*16 + 2*16 = 80 px plus horizontal
        // padding; maxOf keeps zero pages at zero width.
        val width = (count * 2 * radius + maxOf(count - 1, 0) * spacing).toInt() + paddingLeft + paddingRight
        val height = (2 * radius).toInt() + paddingTop + paddingBottom
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val total = count
        if (total == 0) return
        val theme = if (isInEditMode) StoreTheme.getMockedTheme() else StoreTheme.getInstance().mibevelTheme ?: StoreTheme.getMockedTheme()
        val contentWidth = total * 2 * radius + (total - 1) * spacing
        // x starts at the first dot's centre: the left padding, plus half the spare width, plus
        // one radius.
        var x = paddingLeft + (width - paddingLeft - paddingRight - contentWidth) / 2 + radius
        val y = paddingTop + (height - paddingTop - paddingBottom) / 2f
        for (page in 0 until total) {
            paint.color = if (page == selected) theme.buttonPrimaryColor.formattedColor else ContextCompat.getColor(context, R.color.light_gray3)
            canvas.drawCircle(x, y, radius, paint)
            x += 2 * radius + spacing
        }
    }
}
