/*
 * A fill paint, which starts transparent, and an outline paint, which starts at width zero, are
 * drawn as circles around the same centre before the text on each onDraw. Each setter changes one
 * paint and calls invalidate, so the next draw shows the change. Colours come either as strings
 * for Color.parseColor, which throws on an unknown string, or as colour resources.
 */
package br.com.mibevel.base.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.annotation.ColorRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

/**
 * Text on a filled circle with an optional outline, as the category icons show it.
 */
class CircularTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    private val solid = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.TRANSPARENT }
    private val stroke = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }

    fun setSolidColor(color: String) = setSolid(Color.parseColor(color))

    fun setSolidColor(@ColorRes colorRes: Int) = setSolid(ContextCompat.getColor(context, colorRes))

    fun setStrokeWidth(widthDp: Int) {
        // The width is given in dp and stored in pixels: 2 dp at density 3.0 gives 6 px.
        stroke.strokeWidth = widthDp * resources.displayMetrics.density
        invalidate()
    }

    fun setStrokeColor(color: String) {
        stroke.color = Color.parseColor(color)
        invalidate()
    }

    private fun setSolid(color: Int) {
        solid.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // The stroke is drawn centred on the circle's edge, so the radius is reduced by half its
        // width to keep the outline inside the view. For a 100×80 px view with a 6 px stroke, the
        // radius is 40 − 3 = 37 px.
        val radius = minOf(width, height) / 2f - stroke.strokeWidth / 2
        canvas.drawCircle(width / 2f, height / 2f, radius, solid)
        if (stroke.strokeWidth > 0) {
            canvas.drawCircle(width / 2f, height / 2f, radius, stroke)
        }
        super.onDraw(canvas)
    }
}
