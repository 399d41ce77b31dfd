/*
 * Keeps one matrix as the image's transform. setZoom rebuilds it from the fitted position, while
 * pinch, double tap and scroll change it in place. Every change ends in applyMatrix, which centres
 * or clamps the image before setting it as imageMatrix.
 */
package br.com.mibevel.utils.ui.widget

import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

/**
 * Image view that fits its image and lets the user zoom it (pinch or double tap, 1x to 4x) and
 * pan the zoomed image.
 */
class TouchImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatImageView(context, attrs, defStyle) {

    private val minZoom = 1f
    private val maxZoom = 4f
    private val doubleTapZoom = 2.5f
    private var zoom = 1f
    private var userDoubleTapListener: GestureDetector.OnDoubleTapListener? = null
    private val zoomMatrix = Matrix()
    /** False while the superclass constructor runs, which may already set a drawable. */
    private var initialized = false

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            zoomBy(detector.scaleFactor, detector.focusX, detector.focusY)
            return true
        }
    })

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            // At the fitted zoom, scrolling is left unhandled.
            if (zoom <= minZoom) return false
            // Scroll distances are the old position minus the new one, so they are negated to move
            // the image with the finger.
            zoomMatrix.postTranslate(-distanceX, -distanceY)
            applyMatrix()
            return true
        }

        // With no user listener, a single tap becomes performClick, so ordinary click listeners
        // still fire.
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean =
            userDoubleTapListener?.onSingleTapConfirmed(e) ?: performClick()

        override fun onDoubleTap(e: MotionEvent): Boolean {
            if (userDoubleTapListener?.onDoubleTap(e) == true) return true
            // When zoomed in, a double tap returns to the fit; at the fit, it zooms to 2.5 around
            // the tap point (factor 2.5 / 1).
            if (zoom > minZoom) setZoom(minZoom) else zoomBy(doubleTapZoom / zoom, e.x, e.y)
            return true
        }

        override fun onDoubleTapEvent(e: MotionEvent): Boolean = userDoubleTapListener?.onDoubleTapEvent(e) ?: false
    })

    init {
        scaleType = ScaleType.MATRIX
        initialized = true
    }

    fun setOnDoubleTapListener(listener: GestureDetector.OnDoubleTapListener?) {
        userDoubleTapListener = listener
    }

    /**
     * Zooms around the centre; 1 shows the whole image fitted in the view.
     */
    fun setZoom(scale: Float) {
        zoom = scale.coerceIn(minZoom, maxZoom)
        // Starting from the fit each time keeps repeated calls from compounding; e.g. setZoom(10)
        // gives 4.
        fitImage()
        zoomMatrix.postScale(zoom, zoom, width / 2f, height / 2f)
        applyMatrix()
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        // A new drawable starts fitted once construction is done.
        if (initialized) setZoom(minZoom)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        setZoom(zoom)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        gestureDetector.onTouchEvent(event)
        // While zoomed, the parent may not intercept, so drags pan the image instead of scrolling
        // the parent.
        parent?.requestDisallowInterceptTouchEvent(zoom > minZoom)
        return true
    }

    private fun fitImage() {
        zoomMatrix.reset()
        val image = drawable ?: return
        // With no drawable or no size yet, the matrix stays at identity.
        if (width == 0 || height == 0 || image.intrinsicWidth <= 0 || image.intrinsicHeight <= 0) return
        // E.g. a 1000x500 image in a 500x500 view scales by 0.5 to 500x250 and sits 125 px down.
        zoomMatrix.setRectToRect(
            RectF(0f, 0f, image.intrinsicWidth.toFloat(), image.intrinsicHeight.toFloat()),
            RectF(0f, 0f, width.toFloat(), height.toFloat()),
            Matrix.ScaleToFit.CENTER
        )
    }

    private fun zoomBy(factor: Float, focusX: Float, focusY: Float) {
        val newZoom = (zoom * factor).coerceIn(minZoom, maxZoom)
        // Scales by the clamped ratio: zoom 3.5 and factor 2 give newZoom 4, a step of 4/3.5.
        zoomMatrix.postScale(newZoom / zoom, newZoom / zoom, focusX, focusY)
        zoom = newZoom
        applyMatrix()
    }

    /**
     * Keeps the image covering the view: no empty border opens on a side the image overflows,
     * and a side it does not fill stays centred.
     */
    private fun applyMatrix() {
        val image = drawable
        if (image != null) {
            val bounds = RectF(0f, 0f, image.intrinsicWidth.toFloat(), image.intrinsicHeight.toFloat())
            zoomMatrix.mapRect(bounds)
            // E.g. in a view 500 px wide, an image mapped to left 20 and right 820 gets dx -20,
            // closing the left gap.
            val dx = when {
                bounds.width() <= width -> (width - bounds.width()) / 2 - bounds.left
                bounds.left > 0 -> -bounds.left
                bounds.right < width -> width - bounds.right
                else -> 0f
            }
            val dy = when {
                bounds.height() <= height -> (height - bounds.height()) / 2 - bounds.top
                bounds.top > 0 -> -bounds.top
                bounds.bottom < height -> height - bounds.bottom
                else -> 0f
            }
            zoomMatrix.postTranslate(dx, dy)
        }
        imageMatrix = zoomMatrix
    }
}
