/*
 * Inflates its layout into a horizontal, vertically centred row and tints the icon once, at
 * construction, from the store theme. After that, the setters only change the description text and
 * whether the icon shows.
 */
package br.com.mibevel.utils.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import br.com.mibevel.service.singleton.StoreTheme
import br.com.mibevel.utils.ui.R

/**
 * An information line: an info icon in the theme's primary colour beside a description.
 */
class MibevelInformationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val icon: ImageView
    private val description: TextView

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        View.inflate(context, R.layout.widget_mibevel_information, this)
        icon = findViewById(R.id.mibevel_information_icon)
        description = findViewById(R.id.mibevel_information_description)
        // The layout editor always gets the mocked theme; at runtime a null store theme also falls
        // back to it.
        val theme = if (isInEditMode) StoreTheme.getMockedTheme() else StoreTheme.getInstance().mibevelTheme ?: StoreTheme.getMockedTheme()
        icon.setColorFilter(theme.buttonPrimaryColor.formattedColor)
        description.setTextColor(ContextCompat.getColor(context, R.color.mibevel_dialog_text))
    }

    fun setDescription(text: String?) {
        description.text = text
    }

    /**
     * GONE, not INVISIBLE, so a hidden icon takes no room in the row.
     */
    fun showIcon(show: Boolean) {
        icon.visibility = if (show) View.VISIBLE else View.GONE
    }
}
