/*
 * Sets the thumb and track tints once, at construction: the store theme's primary colour for the
 * checked state and fixed colours otherwise.
 */
package br.com.mibevel.utils.ui.widget

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import br.com.mibevel.service.singleton.StoreTheme
import br.com.mibevel.utils.ui.R

/**
 * Switch in the theme's primary colour when on and light gray when off.
 */
class MibevelSwitch @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.switchStyle
) : SwitchCompat(context, attrs, defStyleAttr) {

    init {
        val theme = if (isInEditMode) StoreTheme.getMockedTheme() else StoreTheme.getInstance().mibevelTheme ?: StoreTheme.getMockedTheme()
        val on = theme.buttonPrimaryColor.formattedColor
        val off = ContextCompat.getColor(context, R.color.light_gray3)
        // The checked state comes first because a ColorStateList takes the first matching entry,
        // and the empty set matches any state.
        val states = arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf())
        thumbTintList = ColorStateList(states, intArrayOf(on, ContextCompat.getColor(context, R.color.whiteColor)))
        // The checked track is the primary colour at alpha 128, about half opaque.
        trackTintList = ColorStateList(states, intArrayOf(ColorUtils.setAlphaComponent(on, 128), off))
    }
}
