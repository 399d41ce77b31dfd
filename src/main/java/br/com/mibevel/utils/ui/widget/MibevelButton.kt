/*
 * A themed Android button that takes its color, shape and fill style from XML attributes or
 * setters and redraws itself to match. Settings are kept in private fields, and each setter
 * changes them and then calls update(). update() sets the text color, tints the compound
 * drawables, adjusts the horizontal padding and installs a tinted background. Full fill uses a
 * plain shape, and bordered fill uses a ripple over a bordered shape. Legacy integer types are
 * turned into format, color and fill by decodeOldType, and the store's UI format can override a
 * ROUND format during construction.
 */
package br.com.mibevel.utils.ui.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import br.com.mibevel.provider.model.MibevelColor
import br.com.mibevel.provider.model.MibevelTheme
import br.com.mibevel.provider.utils.UIFormat
import br.com.mibevel.provider.utils.WeakLazy
import br.com.mibevel.service.singleton.StoreTheme
import br.com.mibevel.utils.ui.R
import br.com.mibevel.utils.ui.UIColor

open class MibevelButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = androidx.appcompat.R.attr.buttonStyle) : AppCompatButton(context, attrs, defStyleAttr) {

    /**
     * Resolved on first read through WeakLazy. The editor preview always gets the mocked theme,
     * and at runtime a missing store theme also falls back to it.
     */
    protected val theme: MibevelTheme by WeakLazy {
        if (this@MibevelButton.isInEditMode) {
            StoreTheme.getMockedTheme()
        } else {
            StoreTheme.getInstance().mibevelTheme ?: StoreTheme.getMockedTheme()
        }
    }

    // Color ids: 1 primary, 2 secondary, 3 buy, 4 custom
    private var customColor: Int = -1
    /**
     * When false, updateDrawableColor leaves the compound drawables exactly as they were set.
     */
    private var tintDrawable = true
    private var format = Format.ROUND
    private var colorId = 3
    private var fill = Fill.FULL
    /**
     * Stays null unless XML sets it. XML without the attribute stores -1 instead.
     */
    private var textColorId: Int? = null
    private var textCustomColor: Int? = null
    private var drawablePadding: Int = 0
    /**
     * Padding that the last update() added on each side, so the next call can remove it before
     * adding the new amount.
     */
    private var addedPaddingLeft: Int = 0
    private var addedPaddingRight: Int = 0

    init {

        attrs?.let {
            // No default style attribute or style resource is passed, so only the XML attributes
            // and the context theme supply values.
            context.theme.obtainStyledAttributes(attrs, R.styleable.MibevelButton, 0, 0).apply {
                try {
                    // Decode old type, if the user is not passing it, it will decode as 0, that will result in nothing
                    val type = getInteger(R.styleable.MibevelButton_type, 0)
                    // A nonzero legacy type wins, and the separate btn_color, btn_fill, btn_format
                    // and text color attributes are then not read.
                    if (type != 0) {
                        decodeOldType(type)
                    } else {
                        colorId = getInteger(R.styleable.MibevelButton_btn_color, 3)
                        // The XML integer is used as an index into the enum by declaration order,
                        // so it must lie within the enum's ordinals or the lookup throws.
                        fill = Fill.values()[getInteger(R.styleable.MibevelButton_btn_fill, Fill.FULL.ordinal)]
                        format = Format.values()[getInteger(R.styleable.MibevelButton_btn_format, Format.ROUND.ordinal)]
                        textColorId = getInteger(R.styleable.MibevelButton_btn_text_color, -1)

                        // The custom text color is only read when text color id 4 is chosen.
                        if (textColorId == 4) {
                            textCustomColor = getColor(R.styleable.MibevelButton_btn_text_customColor, -1)
                        }
                    }

                    // A custom color overrides any color set above
                    if (hasValue(R.styleable.MibevelButton_btn_customColor)) {
                        colorId = 4
                        customColor = getColor(R.styleable.MibevelButton_btn_customColor, -1)
                    }
                    // Drawable tinting and drawable padding are read whatever legacy type was
                    // given.
                    tintDrawable = getBoolean(R.styleable.MibevelButton_tint_drawable, true)
                    drawablePadding = getDimensionPixelSize(R.styleable.MibevelButton_btn_drawable_padding, 0)
                } finally {
                    // recycle() is in finally so the TypedArray is released even if reading an
                    // attribute throws.
                    recycle()
                }
            }
        }

        // Only a ROUND format is open to the store override, so an explicit FLAT or CORNER stays.
        // For example, ROUND in XML with a SQUARED store format becomes FLAT. Edit mode skips the
        // store entirely.
        if (format != Format.FLAT && format != Format.CORNER && !isInEditMode) {
            format = when {
                StoreTheme.getInstance().uiFormat == UIFormat.ROUNDED -> Format.ROUND
                StoreTheme.getInstance().uiFormat == UIFormat.SQUARED -> Format.FLAT
                else -> format
            }
        }

        // Runs once so the attributes read above take effect before the first draw.
        update()
    }

    @Deprecated("Use setFormat(), setFill() and/or setColor() instead")
    fun setType(type: Int) {
        // Unlike construction, this path never applies the store's UI format, so ROUND legacy
        // types stay ROUND.
        decodeOldType(type)
        update()
    }

    fun setCustomColor(customColor: Int) {
        setColor(4, customColor)
    }

    @JvmOverloads
    fun setColor(colorId: Int, customColor: Int? = null) {
        // Id 4 without a color is ignored entirely: no field changes and no redraw happen.
        if (colorId == 4 && customColor == null) { return }

        if (colorId == 4) { this.customColor = customColor!! }
        this.colorId = colorId
        update()
    }

    fun setFormat(format: Format) {
        this.format = format
        update()
    }

    fun setFill(fill: Fill) {
        this.fill = fill
        update()
    }

    fun disable() {
        isEnabled = false
        // Halving alpha gives the disabled look, and enabled() restores full opacity.
        alpha = 0.5f
    }

    fun enabled() {
        isEnabled = true
        alpha = 1f
    }

    private fun decodeOldType(type: Int) {
        // Fill is reset first so only the four BORDERED types end up bordered. An unknown type
        // keeps the current format and color but still becomes FULL. For example, ROUND_BORDERED
        // (5) gives ROUND, color 1, BORDERED.
        fill = Fill.FULL
        when (type) {
            Type.FLAT_BUY -> {
                format = Format.FLAT
                colorId = 3
            }
            Type.FLAT_PRIMARY -> {
                format = Format.FLAT
                colorId = 1
            }
            Type.FLAT_SECONDARY -> {
                format = Format.FLAT
                colorId = 2
            }
            Type.FLAT_BORDERED -> {
                format = Format.FLAT
                colorId = 1
                fill = Fill.BORDERED
            }
            Type.ROUND_BUY -> {
                format = Format.ROUND
                colorId = 3
            }
            Type.ROUND_PRIMARY -> {
                format = Format.ROUND
                colorId = 1
            }
            Type.ROUND_SECONDARY -> {
                format = Format.ROUND
                colorId = 2
            }
            Type.ROUND_BORDERED -> {
                format = Format.ROUND
                colorId = 1
                fill = Fill.BORDERED
            }
            Type.CORNER_BUY -> {
                format = Format.CORNER
                colorId = 3
            }
            Type.CORNER_PRIMARY -> {
                format = Format.CORNER
                colorId = 1
            }
            Type.CORNER_SECONDARY -> {
                format = Format.CORNER
                colorId = 2
            }
            Type.CORNER_BORDERED -> {
                format = Format.CORNER
                colorId = 1
                fill = Fill.BORDERED
            }
        }
    }

    @Suppress("DEPRECATION")
    private fun tintDrawableIfNotNull(drawable: Drawable?, color: Int): Drawable? =
        drawable?.let {
            // mutate() gives this drawable its own state, so the color filter does not spread to
            // other views sharing the same resource.
            it.mutate().apply {
                setColorFilter(color, PorterDuff.Mode.SRC_IN)
            }
        }

    private fun updateDrawableColor(color: Int) {
        (if (compoundDrawables.size >= 4) compoundDrawables else null)?.also {
            if (tintDrawable) {
                setCompoundDrawables(
                    tintDrawableIfNotNull(it[0], color),
                    tintDrawableIfNotNull(it[1], color),
                    tintDrawableIfNotNull(it[2], color),
                    tintDrawableIfNotNull(it[3], color))
            }
        }
    }

    private fun updateHorizontalPaddingWithDrawables() {
        val drawables = this.compoundDrawables

        // With no drawables at all, padding and the recorded added amounts are left untouched.
        if (drawables.filterNotNull().isEmpty()) return

        val drawableStart = drawables.getOrNull(0)
        val drawableEnd = drawables.getOrNull(2)

        // Each side gets the width of the drawable on the opposite side plus drawablePadding. With
        // only a 24px left drawable and drawablePadding 8, the left side gains 8 and the right
        // side gains 32.
        val paddingStart = drawableEnd?.let { it.intrinsicWidth + drawablePadding } ?: drawablePadding
        val paddingEnd = drawableStart?.let { it.intrinsicWidth + drawablePadding } ?: drawablePadding

        // The amount added by the previous update() is taken off first, so repeated calls to
        // setColor, setFormat, setFill and setType keep the padding stable.
        setPadding(
            paddingLeft - addedPaddingLeft + paddingStart,
            paddingTop,
            paddingRight - addedPaddingRight + paddingEnd,
            paddingBottom)
        // Recorded so the next call subtracts exactly what this one added.
        addedPaddingLeft = paddingStart
        addedPaddingRight = paddingEnd
    }

    protected open fun update() {
        // An explicit text color from the theme ids wins. Otherwise getTextColor picks one based
        // on the fill.
        val textColor = UIColor.getFormattedColor(theme, textColorId, textCustomColor) ?: getTextColor()
        setTextColor(textColor)

        // Drawables are tinted after the text color is known because they share it.
        updateDrawableColor(textColor)
        updateHorizontalPaddingWithDrawables()

        if (fill == Fill.FULL) {
            tintBackgroundFull(getBackgroundColor())
        } else {
            tintBackgroundBordered(getBackgroundColor())
        }
    }

    /**
     * Falls back to the theme's primary button color when the color id or custom color resolves to
     * nothing.
     */
    protected fun getBackgroundColor() = UIColor.getMibevelColor(theme, colorId, customColor) ?: theme.buttonPrimaryColor

    private fun getTextColor() =
        when (fill) {
            // A bordered button draws its text in the border color, while a full button uses white
            // text on the filled shape.
            Fill.BORDERED -> getBackgroundColor().formattedColor
            else -> ContextCompat.getColor(context, R.color.whiteColor)
        }

    @Suppress("DEPRECATION")
    private fun getBackgroundFull(format: Format) =
        when (format) {
            // mutate() keeps the color filter applied in tintBackgroundFull from changing other
            // buttons that load the same resource. The !! makes a missing resource throw.
            Format.ROUND -> ContextCompat.getDrawable(context, R.drawable.radius_button)!!.mutate()
            Format.CORNER -> ContextCompat.getDrawable(context, R.drawable.flat_button_rounded_corners)!!.mutate()
            else -> ContextCompat.getDrawable(context, R.drawable.flat_button)!!.mutate()
        }

    @Suppress("DEPRECATION")
    private fun getBackgroundBorder(format: Format) =
        when (format) {
            Format.ROUND -> ContextCompat.getDrawable(context, R.drawable.border_radius_button)!!.mutate()
            Format.CORNER -> ContextCompat.getDrawable(context, R.drawable.border_flat_button_rounded_corners)!!.mutate()
            else -> ContextCompat.getDrawable(context, R.drawable.border_flat_button)!!.mutate()
        }

    @Suppress("DEPRECATION")
    private fun getBackgroundBorderMask(format: Format) =
        when (format) {
            Format.ROUND -> ContextCompat.getDrawable(context, R.drawable.border_radius_button_background)!!.mutate()
            Format.CORNER -> ContextCompat.getDrawable(context, R.drawable.border_flat_button_rounded_corners_background)!!.mutate()
            else -> ContextCompat.getDrawable(context, R.drawable.border_flat_button_background)!!.mutate()
        }

    /**
     * Converts dp to pixels with the screen density. For example, 2dp at density 2.0 gives 4px.
     */
    private fun dip(dpValue: Float): Float = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dpValue,
            context.resources.displayMetrics
    )

    private fun createBackgroundFullForApi19(format: Format, color: MibevelColor): GradientDrawable =
        GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE

            setColor(color.formattedColor)
            setStroke(dip(2f).toInt(), color.formattedColor)

            when {
                format == MibevelButton.Format.ROUND -> {
                    setCornerRadius(dip(23f))
                }
                format == MibevelButton.Format.CORNER -> {
                    setCornerRadius(dip(4f))
                }
            }
        }

    private fun tintBackgroundFull(color: MibevelColor) {
        val backgroundDrawable = getBackgroundFull(format).apply {
            // SRC_IN keeps the shape's own alpha and replaces its color with the button color.
            setColorFilter(color.formattedColor, PorterDuff.Mode.SRC_IN)
        }

        background = backgroundDrawable
    }

    private fun tintBackgroundBordered(color: MibevelColor) {
        val backgroundDrawable = getBackgroundBorder(format).apply {
            setColorFilter(color.formattedColor, PorterDuff.Mode.SRC_IN)
        }

        // The ripple only has a color for the enabled state and uses the background color at half
        // alpha. It works on a clone so the theme's color object keeps its own alpha.
        val rippleColor = ColorStateList(arrayOf(intArrayOf(android.R.attr.state_enabled)), intArrayOf(color.clone().apply { a = 0.5f }.formattedColor))
        // The mask drawable sets where the ripple may draw, matching the chosen format.
        val backgroundRippleDrawable = RippleDrawable(rippleColor, backgroundDrawable, getBackgroundBorderMask(format))

        background = backgroundRippleDrawable
    }

    /**
     * XML integers select entries by declaration order (ordinal).
     */
    enum class Format(value: Int) {
        ROUND(0),
        FLAT(1),
        CORNER(2)
    }

    enum class Fill(value: Int) {
        FULL(0),
        BORDERED(1)
    }

    /**
     * Legacy type codes accepted by decodeOldType and the XML type attribute. No code is 0, so 0
     * in XML means no legacy type.
     */
    object Type {
        const val FLAT_BUY = 6
        const val FLAT_PRIMARY = 7
        const val FLAT_SECONDARY = 8
        const val FLAT_BORDERED = 9
        const val ROUND_BUY = 2
        const val ROUND_PRIMARY = 3
        const val ROUND_SECONDARY = 4
        const val ROUND_BORDERED = 5
        const val CORNER_BUY = 10
        const val CORNER_PRIMARY = 11
        const val CORNER_SECONDARY = 12
        const val CORNER_BORDERED = 13
    }
}
