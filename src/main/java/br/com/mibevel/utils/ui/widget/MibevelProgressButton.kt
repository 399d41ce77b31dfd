/*
 * Draws a translucent white rectangle over the finished button, with a width of progress/max of
 * the view; both setters redraw.
 */
package br.com.mibevel.utils.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet

/**
 * MibevelButton that fills from the left with a light overlay as its progress (0..max) grows.
 */
class MibevelProgressButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.buttonStyle
) : MibevelButton(context, attrs, defStyleAttr) {

    private val progressPaint = Paint().apply { color = Color.argb(80, 255, 255, 255) }

    var max: Int = 100
        set(value) {
            field = value
            invalidate()
        }

    var progress: Int = 0
        set(value) {
            // Clamped to the max in force when it is set.
            field = value.coerceIn(0, max)
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (progress > 0 && max > 0) {
            // E.g. width 200 px, progress 25, max 100: the overlay spans 0 to 50 px.
            canvas.drawRect(0f, 0f, width * progress.toFloat() / max, height.toFloat(), progressPaint)
        }
    }
}
