/*
 * Image view that tints its image with a color filter chosen from a color code and an optional
 * custom color. The color is resolved through UIColor against the store theme, or a mocked theme
 * in the editor or when none is loaded. XML at inflation and setColor later both end in tintImage.
 */
package br.com.mibevel.utils.ui.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import br.com.mibevel.provider.model.MibevelTheme
import br.com.mibevel.service.singleton.StoreTheme
import br.com.mibevel.utils.ui.R
import br.com.mibevel.utils.ui.UIColor

class MibevelImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) :
    AppCompatImageView(context, attrs, defStyle) {

    var colorId: Int = -1
    var customColor: Int? = null

    /**
     * Resolved on every access, so a theme loaded after construction is used by later setColor
     * calls.
     */
    private val mibevelTheme: MibevelTheme
        get() = if (isInEditMode) {
            StoreTheme.getMockedTheme()
        } else {
            StoreTheme.getInstance().mibevelTheme ?: StoreTheme.getMockedTheme()
        }

    init {
        attrs?.let {
            val styleAttrs = context.theme.obtainStyledAttributes(attrs, R.styleable.MibevelImageView, defStyle, 0)
            try {
                colorId = styleAttrs.getInteger(R.styleable.MibevelImageView_im_color, -1)

                // 4 selects the custom color
                if (colorId == 4) {
                    // Read only for code 4; for any other code customColor stays null.
                    customColor = styleAttrs.getInteger(R.styleable.MibevelImageView_im_custom_color, 0)
                }
            } finally {
                styleAttrs.recycle()
            }
        }

        tintImage(customColor)
    }

    /**
     * Both fields are replaced, so leaving out colorInt clears an earlier custom color.
     */
    fun setColor(colorId: Int, colorInt: Int? = null) {
        this.colorId = colorId
        this.customColor = colorInt
        tintImage(colorInt)
    }

    private fun tintImage(color: Int? = null) {
        // When UIColor returns null, no filter is set and any earlier filter stays.
        UIColor.getFormattedColor(mibevelTheme, colorId, color)?.let {
            setColorFilter(it)
        }
    }
}
