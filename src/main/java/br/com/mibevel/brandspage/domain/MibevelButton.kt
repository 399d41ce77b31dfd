/*
 * Draws a button whose text colour, compound-drawable tint, horizontal padding and background
 * shape come from a store theme plus three settings: a format, a fill and a colour id. Settings
 * come from XML in init, either from the btn_* attributes or from a legacy integer type decoded by
 * decodeOldType. They can also come later from setColor, setFormat, setFill or setType, each of
 * which ends by calling update(). update() resolves the text colour, tints the drawables,
 * rebalances padding and then replaces the background. FULL gets a tinted shape, and BORDERED gets
 * a ripple over a tinted border.
 */
package br.com.mibevel.brandspage.domain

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
import br.com.mibevel.utils.ui.UIColor

open class MibevelButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.buttonStyle
) : AppCompatButton(context, attrs, defStyleAttr) {

    /**
     * The constructor value is not kept as a property; init maps XML integers with values()[n], so
     * declaration order is what counts, and a number outside 0..2 throws
     * ArrayIndexOutOfBoundsException.
     */
    enum class Format(value: Int) {
        ROUND(0), FLAT(1), CORNER(2)
    }

    enum class Fill(value: Int) {
        FULL(0), BORDERED(1)
    }

    /**
     * In the layout editor the singleton store is not consulted at all; at runtime a missing store
     * theme also falls back to the mocked one, so theme is never null.
     */
    protected val theme: MibevelTheme by WeakLazy {
        if (isInEditMode) {
            StoreTheme.getMockedTheme()
        } else {
            StoreTheme.getInstance().mibevelTheme ?: StoreTheme.getMockedTheme()
        }
    }

    /**
     * Only meaningful while colorId is 4; it is set together with that id by setColor or the
     * btn_customColor attribute and is otherwise kept from earlier calls.
     */
    private var customColor = -1
    private var tintDrawable = true
    private var format: Format = Format.ROUND
    /**
     * The default 3 is the same id the legacy *_BUY types map to.
     */
    private var colorId: Int = 3
    private var fill: Fill = Fill.FULL

    /**
     * Both stay null unless XML sets them; when XML is read without a text colour attribute,
     * textColorId becomes -1, not null.
     */
    private var textColorId: Int? = null
    private var textCustomColor: Int? = null

    @Deprecated("Use setFormat(), setFill() and/or setColor() instead")
    fun setType(type: Int) {
        // Legacy codes not listed in Type still reset fill to FULL but leave format and colorId as
        // they were.
        decodeOldType(type)
        update()
    }

    /**
     * drawablePadding is in pixels; the two added* fields remember what the last padding pass
     * added so it can be taken off again.
     */
    private var drawablePadding: Int = 0
    private var addedPaddingLeft: Int = 0
    private var addedPaddingRight: Int = 0

    fun setCustomColor(color: Int) {
        setColor(4, color)
    }

    /**
     * Id 4 without a custom colour is ignored, so there is no state change and no redraw; for
     * other ids the custom argument is dropped and any earlier customColor is left in place.
     */
    @JvmOverloads
    fun setColor(colorId: Int, custom: Int? = null) {
        if (colorId == 4 && custom == null) return
        if (colorId == 4) customColor = custom!!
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

    init {
        if (attrs != null) {
            val a = context.theme.obtainStyledAttributes(
                attrs,
                br.com.mibevel.utils.ui.R.styleable.MibevelButton, 0, 0
            )
            try {
                // 0 means no legacy type was given
                val type = a.getInteger(br.com.mibevel.utils.ui.R.styleable.MibevelButton_type, 0)
                // New-style attributes are read only when no legacy type is present, so a legacy
                // type wins over btn_color, btn_fill, btn_format and btn_text_color.
                if (type == 0) {
                    colorId = a.getInteger(
                        br.com.mibevel.utils.ui.R.styleable.MibevelButton_btn_color,
                        3
                    )
                    fill = Fill.values()[a.getInteger(
                        br.com.mibevel.utils.ui.R.styleable.MibevelButton_btn_fill,
                        Fill.FULL.ordinal
                    )]
                    format = Format.values()[a.getInteger(
                        br.com.mibevel.utils.ui.R.styleable.MibevelButton_btn_format,
                        Format.ROUND.ordinal
                    )]

                    textColorId = a.getInteger(
                        br.com.mibevel.utils.ui.R.styleable.MibevelButton_btn_text_color,
                        -1
                    )

                    // The text custom colour is read only for text colour id 4, mirroring how
                    // setColor pairs id 4 with a custom value.
                    if (textColorId == 4) {
                        textCustomColor = a.getColor(
                            br.com.mibevel.utils.ui.R.styleable.MibevelButton_btn_text_customColor,
                            -1
                        )
                    }
                } else {
                    decodeOldType(type)
                }

                // Checked after both branches, so a custom colour overrides the colour id from
                // either the new attributes or a legacy type.
                if (a.hasValue(br.com.mibevel.utils.ui.R.styleable.MibevelButton_btn_customColor)) {
                    colorId = 4
                    customColor =
                        a.getColor(br.com.mibevel.utils.ui.R.styleable.MibevelButton_btn_customColor, -1)
                }
                tintDrawable =
                    a.getBoolean(br.com.mibevel.utils.ui.R.styleable.MibevelButton_tint_drawable, true)
                drawablePadding =
                    a.getDimensionPixelSize(br.com.mibevel.utils.ui.R.styleable.MibevelButton_btn_drawable_padding, 0)
            } finally {
                // Recycled in finally so the TypedArray is released even if an enum index above
                // throws.
                a.recycle()
            }
        }

        // Only a ROUND format reaches this check, so the store's UI format can turn a ROUND button
        // FLAT (SQUARED) but never changes an explicit FLAT or CORNER; the check is skipped in the
        // editor.
        if (format != Format.FLAT && format != Format.CORNER && !isInEditMode) {
            if (StoreTheme.getInstance().uiFormat == UIFormat.ROUNDED) {
                format = Format.ROUND
            } else if (StoreTheme.getInstance().uiFormat == UIFormat.SQUARED) {
                format = Format.FLAT
            }
        }

        update()
    }

    /**
     * Fill is reset first so only the *_BORDERED codes end up bordered; e.g. 9 gives FLAT, colorId
     * 1, BORDERED, and 11 gives CORNER, colorId 1, FULL.
     */
    private fun decodeOldType(type: Int) {
        fill = Fill.FULL
        when (type) {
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

    private fun tintDrawableIfNotNull(drawable: Drawable?, color: Int): Drawable? {
        if (drawable == null) return null
        // mutate() stops the colour filter from spreading to other views that share the same
        // drawable state.
        val newDrawable = drawable.mutate()
        newDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        return newDrawable
    }

    private fun updateDrawableColor(color: Int) {
        val drawables = compoundDrawables
        // Setting tint_drawable to false keeps the drawables' own colours.
        if (drawables.size >= 4 && tintDrawable) {
            setCompoundDrawables(
                tintDrawableIfNotNull(drawables[0], color),
                tintDrawableIfNotNull(drawables[1], color),
                tintDrawableIfNotNull(drawables[2], color),
                tintDrawableIfNotNull(drawables[3], color)
            )
        }
    }

    /**
     * The start drawable's width is added on the right and the end drawable's width on the left,
     * so the text stays centred. For example, with a 24px start icon, no end icon and a padding of
     * 8, the left side gets 8 and the right side gets 32. The amount added by the previous call is
     * taken off first, so repeated update() calls do not enlarge it.
     */
    private fun updateHorizontalPaddingWithDrawables() {
        val drawables = compoundDrawables
        // With no compound drawables the padding is not touched.
        if (drawables.filterNotNull().isEmpty()) {
            return
        }
        // compoundDrawables is ordered left, top, right, bottom, so 0 and 2 are the horizontal
        // icons.
        val startDrawable = compoundDrawables.getOrNull(0)
        val endDrawable = compoundDrawables.getOrNull(2)
        val paddingLeft = (endDrawable?.intrinsicWidth ?: 0) + drawablePadding
        val paddingRight = (startDrawable?.intrinsicWidth ?: 0) + drawablePadding
        val baseLeft = getPaddingLeft() - addedPaddingLeft
        val baseRight = getPaddingRight() - addedPaddingRight
        addedPaddingLeft = paddingLeft
        addedPaddingRight = paddingRight
        setPadding(paddingLeft + baseLeft, getPaddingTop(), paddingRight + baseRight, getPaddingBottom())
    }

    /**
     * Order matters: the text colour is resolved first so the drawables get the same tint, and
     * padding is rebalanced before the background is swapped; subclasses overriding this should
     * call it to keep that sequence.
     */
    protected open fun update() {
        // A null from UIColor falls back to the fill-based default below.
        val textColor = UIColor.getFormattedColor(theme, textColorId, textCustomColor) ?: this.textColor

        setTextColor(textColor)
        updateDrawableColor(textColor)
        updateHorizontalPaddingWithDrawables()

        if (fill == Fill.FULL) {
            tintBackgroundFull(backgroundColor)
        } else {
            tintBackgroundBordered(backgroundColor)
        }
    }

    /**
     * Falls back to the theme's primary button colour when the colour id cannot be resolved.
     */
    protected val backgroundColor: MibevelColor
        get() {
            return UIColor.getMibevelColor(theme, colorId, customColor)
                ?: theme.buttonPrimaryColor
        }

    private val textColor: Int
        get() = when (fill) {
            Fill.BORDERED -> {
                backgroundColor.formattedColor
            }
            else -> {
                ContextCompat.getColor(
                    context,
                    br.com.mibevel.utils.ui.R.color.whiteColor
                )
            }
        }

    /**
     * A mutated copy is returned each call so the colour filter applied later stays on this
     * button; a missing resource throws at the !!.
     */
    private fun getBackgroundFull(format: Format): Drawable {
        return when (format) {
            Format.ROUND -> ContextCompat.getDrawable(context, br.com.mibevel.utils.ui.R.drawable.radius_button)!!.mutate()
            Format.CORNER -> ContextCompat.getDrawable(context, br.com.mibevel.utils.ui.R.drawable.flat_button_rounded_corners)!!.mutate()
            Format.FLAT -> ContextCompat.getDrawable(context, br.com.mibevel.utils.ui.R.drawable.flat_button)!!.mutate()
        }
    }


    private fun getBackgroundBorder(format: Format): Drawable {
        return when (format) {
            Format.ROUND -> ContextCompat.getDrawable(
                context,
                br.com.mibevel.utils.ui.R.drawable.border_radius_button
            )!!.mutate()
            Format.CORNER -> ContextCompat.getDrawable(
                context,
                br.com.mibevel.utils.ui.R.drawable.border_flat_button_rounded_corners
            )!!.mutate()
            Format.FLAT -> ContextCompat.getDrawable(
                context,
                br.com.mibevel.utils.ui.R.drawable.border_flat_button
            )!!.mutate()
        }
    }

    /**
     * These shapes are used as the ripple mask, limiting the ripple to the button's outline.
     */
    private fun getBackgroundBorderMask(format: Format): Drawable {
        return when (format) {
            Format.ROUND -> ContextCompat.getDrawable(
                context,
                br.com.mibevel.utils.ui.R.drawable.border_radius_button_background
            )!!.mutate()
            Format.CORNER -> ContextCompat.getDrawable(
                context,
                br.com.mibevel.utils.ui.R.drawable.border_flat_button_rounded_corners_background
            )!!.mutate()
            Format.FLAT -> ContextCompat.getDrawable(
                context,
                br.com.mibevel.utils.ui.R.drawable.border_flat_button_background
            )!!.mutate()
        }
    }

    /**
     * Converts dp to pixels for the current display; at density 2.0, dip(23f) returns 46f.
     */
    private fun dip(dp: Float): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            resources.displayMetrics
        )
    }


    /**
     * Builds the full background in code: a rectangle filled and stroked 2dp wide in the same
     * colour, with a 23dp corner radius for ROUND, 4dp for CORNER and square corners for FLAT.
     */
    private fun createBackgroundFullForApi19(format: Format, color: MibevelColor): GradientDrawable {
        val bg = GradientDrawable()
        bg.shape = GradientDrawable.RECTANGLE
        bg.setColor(color.formattedColor)
        bg.setStroke(dip(2f).toInt(), color.formattedColor)

        if (format == Format.ROUND) {
            bg.cornerRadius = dip(23f)
        } else if (format == Format.CORNER) {
            bg.cornerRadius = dip(4f)
        }
        return bg
    }

    private fun tintBackgroundFull(color: MibevelColor) {
        val backgroundFull = getBackgroundFull(format)
        // SRC_IN keeps the drawable's alpha outline and replaces its colours with the button
        // colour.
        backgroundFull.setColorFilter(color.formattedColor, PorterDuff.Mode.SRC_IN)
        setBackground(backgroundFull)
    }

    private fun tintBackgroundBordered(color: MibevelColor) {
        val backgroundBorder = getBackgroundBorder(format)
        backgroundBorder.setColorFilter(color.formattedColor, PorterDuff.Mode.SRC_IN)

        val states = arrayOf(intArrayOf(android.R.attr.state_enabled))
        // The ripple colour is the button colour at half alpha, set on a clone rather than on the
        // passed colour; the list has a single entry for the enabled state.
        val colors = intArrayOf(color.clone().apply {
            a = 0.5f
        }.formattedColor)
        val colorStateList = ColorStateList(states, colors)
        val rippleDrawable = RippleDrawable(colorStateList, backgroundBorder, getBackgroundBorderMask(format))
        setBackground(rippleDrawable)
    }

    /**
     * Legacy integer codes used by setType and the XML type attribute: 2..13, three formats times
     * four colour and fill variants.
     */
    object Type {
        // Round Type
        const val ROUND_BUY: Int = 2
        const val ROUND_PRIMARY: Int = 3
        const val ROUND_SECONDARY: Int = 4
        const val ROUND_BORDERED: Int = 5

        // Flat type
        const val FLAT_BUY: Int = 6
        const val FLAT_PRIMARY: Int = 7
        const val FLAT_SECONDARY: Int = 8
        const val FLAT_BORDERED: Int = 9

        // Corner type
        const val CORNER_BUY: Int = 10
        const val CORNER_PRIMARY: Int = 11
        const val CORNER_SECONDARY: Int = 12
        const val CORNER_BORDERED: Int = 13
    }

}
