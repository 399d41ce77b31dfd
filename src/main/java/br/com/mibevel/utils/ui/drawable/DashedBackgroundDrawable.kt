package br.com.mibevel.utils.ui.drawable

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable

/**
 * A transparent background with a dashed grey border.
 */
class DashedBackgroundDrawable @JvmOverloads constructor(context: Context? = null) : GradientDrawable() {
    init {
        setColor(Color.TRANSPARENT)
        setStroke(2, Color.GRAY, 12f, 8f)
    }
}
