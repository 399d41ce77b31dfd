package br.com.mibevel.utils.ui.extensions

import android.content.Context
import android.content.res.Resources
import android.graphics.PorterDuff
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import br.com.mibevel.service.singleton.StoreTheme

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

@JvmName("goneView")
fun gone(view: View) = view.gone()

@JvmName("visibleView")
fun visible(view: View) = view.visible()

val View.isVisible: Boolean
    get() = visibility == View.VISIBLE

@JvmName("isViewVisible")
fun isVisible(view: View): Boolean = view.isVisible

/** Density-independent pixels to pixels. */
val Int.px: Int
    get() = (this * Resources.getSystem().displayMetrics.density).toInt()

fun Context.getPx(dp: Int): Int = (dp * resources.displayMetrics.density).toInt()

/**
 * Sets the view's margins in dp; views whose layout params take no margins are left as they are.
 */
fun View.setMargin(left: Int, top: Int, right: Int, bottom: Int) {
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    params.setMargins(context.getPx(left), context.getPx(top), context.getPx(right), context.getPx(bottom))
    layoutParams = params
}

/**
 * Sets the menu icon tinted with the theme's navigation bar items colour, like the toolbar's.
 */
fun MenuItem.setIcon(context: Context, @DrawableRes icon: Int): MenuItem {
    val drawable = ContextCompat.getDrawable(context, icon)?.mutate()
    val theme = StoreTheme.getInstance().mibevelTheme ?: StoreTheme.getMockedTheme()
    @Suppress("DEPRECATION")
    drawable?.setColorFilter(theme.navigationBarItensColor.formattedColor, PorterDuff.Mode.SRC_IN)
    return setIcon(drawable)
}
