/*
 * Keeps a colour id and an optional custom colour, read from XML or set through setColor. Each
 * time it tints, it resolves them through UIColor against the current theme.
 */
package br.com.mibevel.utils.ui.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import br.com.mibevel.provider.model.MibevelTheme
import br.com.mibevel.service.singleton.StoreTheme
import br.com.mibevel.utils.ui.R
import br.com.mibevel.utils.ui.UIColor

/**
 * Text view coloured by a theme colour id (see UIColor); without one it keeps its text colour.
 */
class MibevelTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    var colorId: Int = -1
    var customColor: Int? = null

    /**
     * Read again on each access, so each tint uses the store theme of that moment.
     */
    private val mibevelTheme: MibevelTheme
        get() = if (isInEditMode) StoreTheme.getMockedTheme() else StoreTheme.getInstance().mibevelTheme ?: StoreTheme.getMockedTheme()

    init {
        attrs?.let {
            val styleAttrs = context.theme.obtainStyledAttributes(attrs, R.styleable.MibevelTextView, defStyleAttr, 0)
            try {
                colorId = styleAttrs.getInteger(R.styleable.MibevelTextView_tv_color, -1)
                // The custom colour attribute is read only for id 4; otherwise customColor stays
                // null.
                if (colorId == 4) customColor = styleAttrs.getColor(R.styleable.MibevelTextView_tv_custom_color, 0)
            } finally {
                styleAttrs.recycle()
            }
        }
        tintText()
    }

    @JvmOverloads
    fun setColor(colorId: Int, colorInt: Int? = null) {
        // Leaving colorInt out clears any earlier custom colour.
        this.colorId = colorId
        this.customColor = colorInt
        tintText()
    }

    private fun tintText() {
        // When UIColor returns null, the current text colour stays.
        UIColor.getFormattedColor(mibevelTheme, colorId, customColor)?.let { setTextColor(it) }
    }
}
