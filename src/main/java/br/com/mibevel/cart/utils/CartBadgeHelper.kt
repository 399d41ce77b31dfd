/*
 * Puts a BadgeDrawable on top of a menu item's icon and sets its count from every cart the store
 * emits, starting with the current one. The subscription is disposed when the activity is
 * destroyed, if it is a LifecycleOwner.
 */
package br.com.mibevel.cart.utils

import android.app.Activity
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.view.MenuItem
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import br.com.mibevel.cart.manager.CartProductManager
import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.provider.model.Cart

/**
 * Draws the number of products in the cart over the cart icon of a menu, and keeps it up to date
 * until the activity is destroyed.
 */
class CartBadgeHelper(activity: Activity, item: MenuItem, cartManager: CartRepository, cartProductManager: CartProductManager) {

    val badge = BadgeDrawable(activity.resources.displayMetrics.density)

    init {
        // Layering keeps the original icon and draws the badge over it at the same bounds. An item
        // without an icon gets no badge, though the count still updates.
        item.icon?.let { item.icon = LayerDrawable(arrayOf(it, badge)) }
        // startWithItem gives the current count at once; a missing cart becomes an empty Cart,
        // whose null items count as zero.
        val counts = cartManager.cartProductQuantityObservable
                .startWithItem(cartManager.cart ?: Cart())
                .subscribe { badge.count = cartManager.getItemsCount(it) }
        (activity as? LifecycleOwner)?.lifecycle?.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) counts.dispose()
        })
    }

    /**
     * A red circle with the count in its top right corner; nothing while the count is zero.
     */
    class BadgeDrawable(private val density: Float) : Drawable() {
        private val circle = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.RED }
        private val text = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            textSize = 9 * density
            textAlign = Paint.Align.CENTER
        }

        var count = 0
            set(value) {
                field = value
                invalidateSelf()
            }

        override fun draw(canvas: Canvas) {
            if (count <= 0) return
            // Sizes scale with density: at density 2 the circle has a 14 px radius and the text 18
            // px, centred 14 px from the top and right edges.
            val radius = 7 * density
            val x = bounds.right - radius
            val y = bounds.top + radius
            canvas.drawCircle(x, y, radius, circle)
            // Shifting the baseline down a third of the text size roughly centres the digits;
            // counts above 99 show as 99+.
            canvas.drawText(if (count > 99) "99+" else count.toString(), x, y + text.textSize / 3, text)
        }

        override fun setAlpha(alpha: Int) {}

        override fun setColorFilter(colorFilter: ColorFilter?) {}

        @Deprecated("Deprecated in Java")
        override fun getOpacity() = PixelFormat.TRANSLUCENT
    }
}
