/*
 * Inflates a vertical, centred layout with 24 dp padding. When built from XML, it feeds its styled
 * attributes through the same public setters callers use. Each setter writes the content and
 * derives the part's visibility from it, so an absent or empty value hides that part.
 */
package br.com.mibevel.utils.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import br.com.mibevel.utils.ui.R

/**
 * Full-area message for empty or failed screens: an image, a title, a subtitle, a button and a
 * clickable footer text. Each part shows only once it has content.
 */
class MibevelPlaceHolder @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val image: ImageView
    private val title: TextView
    private val subtitle: TextView
    private val footer: TextView
    /**
     * Public so callers can reach the button directly; nullable, so every use goes through a safe
     * call.
     */
    val button: MibevelButton?

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        val padding = (24 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
        View.inflate(context, R.layout.widget_mibevel_placeholder, this)
        image = findViewById(R.id.mibevel_placeholder_image)
        title = findViewById(R.id.mibevel_placeholder_title)
        subtitle = findViewById(R.id.mibevel_placeholder_subtitle)
        footer = findViewById(R.id.mibevel_placeholder_footer)
        button = findViewById(R.id.mibevel_placeholder_button)

        attrs?.let {
            val styleAttrs = context.theme.obtainStyledAttributes(attrs, R.styleable.MibevelPlaceHolder, defStyleAttr, 0)
            try {
                // Without the attribute, setImage is not called and the image keeps the layout's
                // own state.
                if (styleAttrs.hasValue(R.styleable.MibevelPlaceHolder_ph_image)) {
                    setImage(styleAttrs.getResourceId(R.styleable.MibevelPlaceHolder_ph_image, 0))
                }
                // A missing text attribute reads as null, which hides that part.
                setTitle(styleAttrs.getString(R.styleable.MibevelPlaceHolder_ph_title))
                setSubtitle(styleAttrs.getString(R.styleable.MibevelPlaceHolder_ph_subtitle))
                setButtonText(styleAttrs.getString(R.styleable.MibevelPlaceHolder_ph_button_text))
                setFooterText(styleAttrs.getString(R.styleable.MibevelPlaceHolder_ph_footer_text))
            } finally {
                // Recycled in finally so the typed array is released even if a setter throws.
                styleAttrs.recycle()
            }
        }
    }

    /**
     * Null and empty text both hide the view; any other text shows it.
     */
    private fun TextView.show(text: CharSequence?) {
        this.text = text
        visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    fun setImage(resId: Int) {
        image.setImageResource(resId)
        // Resource id 0 hides the image.
        image.visibility = if (resId == 0) View.GONE else View.VISIBLE
    }

    /**
     * The resource overloads resolve the string with the view's context and delegate to the String
     * versions.
     */
    fun setTitle(@StringRes text: Int) = setTitle(context.getString(text))

    fun setTitle(text: String?) = title.show(text)

    fun setSubtitle(@StringRes text: Int) = setSubtitle(context.getString(text))

    fun setSubtitle(text: String?) = subtitle.show(text)

    fun setButtonText(@StringRes text: Int) = setButtonText(context.getString(text))

    fun setButtonText(text: String?) {
        button?.show(text)
    }

    fun setFooterText(@StringRes text: Int) = setFooterText(context.getString(text))

    fun setFooterText(text: String?) = footer.show(text)

    /**
     * Replaces any earlier listener; the lambda gets no view argument.
     */
    fun setButtonOnClickListener(listener: () -> Unit) {
        button?.setOnClickListener { listener() }
    }

    fun setFooterTextClickListener(listener: () -> Unit) {
        footer.setOnClickListener { listener() }
    }
}
