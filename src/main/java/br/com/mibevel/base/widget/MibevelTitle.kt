package br.com.mibevel.base.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * The bold title over a list of a screen.
 */
class MibevelTitle @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    init {
        setTypeface(typeface, Typeface.BOLD)
    }
}
