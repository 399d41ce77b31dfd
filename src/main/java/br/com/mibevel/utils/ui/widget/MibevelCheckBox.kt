/*
 * Builds a themed check box whose button drawable is put together in code from shape and icon
 * drawables. XML attributes or the public setColor and setType calls fill the shape, color and
 * icon fields. update() then turns those fields into a four-state StateListDrawable covering every
 * checked/enabled combination. The accent color is resolved through UIColor against the store
 * theme, or a mocked theme in the layout editor or when none is loaded.
 */
package br.com.mibevel.utils.ui.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.IntRange
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import br.com.mibevel.provider.model.MibevelTheme
import br.com.mibevel.service.singleton.StoreTheme
import br.com.mibevel.utils.ui.R
import br.com.mibevel.utils.ui.UIColor

class MibevelCheckBox @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.checkboxStyle
) :
    AppCompatCheckBox(context, attrs, defStyleAttr) {

    /**
     * Shape code last applied by setType, compared against the Shape constants.
     */
    private var format = 0
    private var colorType = 0
    /**
     * After setColor this holds the color resolved by UIColor, not the raw attribute value. It
     * tints the checked background and, for bordered shapes, the check icon.
     */
    private var customColor = 0
    /**
     * True only for SQUARE_BORDERED and CIRCLE_BORDERED; decides whether the icon takes the accent
     * color or white.
     */
    private var bordered = false
    private var backgroundChecked = Drawables.SQUARE_FILLED
    private var backgroundUnchecked = Drawables.SQUARE_BORDER
    private var checkIcon = Drawables.DEFAULT_CHECK

    init {
        // These stay null unless the attribute is present, so setType can tell an explicit custom
        // drawable from its shape defaults.
        var customCheck: Int? = null
        var customUncheck: Int? = null
        attrs?.let {
            val ta = context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.MibevelCheckBox,
                defStyleAttr,
                0
            )
            try {
                format = ta.getInteger(R.styleable.MibevelCheckBox_ck_shape, 0)
                colorType = ta.getInteger(R.styleable.MibevelCheckBox_ck_color, 0)
                customColor = ta.getColor(R.styleable.MibevelCheckBox_ck_custom_color, 0)
                if (ta.hasValue(R.styleable.MibevelCheckBox_ck_custom_checked)) {
                    customCheck =
                        ta.getResourceId(R.styleable.MibevelCheckBox_ck_custom_checked, Drawables.SQUARE_FILLED)
                }
                if (ta.hasValue(R.styleable.MibevelCheckBox_ck_custom_unchecked)) {
                    customUncheck =
                        ta.getResourceId(R.styleable.MibevelCheckBox_ck_custom_unchecked, Drawables.SQUARE_BORDER)
                }
                // The icon is stored directly; without the attribute it keeps DEFAULT_CHECK, which
                // update() may swap for the small check.
                checkIcon = ta.getResourceId(R.styleable.MibevelCheckBox_ck_custom_check, Drawables.DEFAULT_CHECK)
            } finally {
                ta.recycle()
            }
        }

        // Both setters run with update=false, so the drawable is built once, by the update() call
        // below, after both color and shape are known.
        setColor(colorType, customColor, false)
        setType(format, customCheck, customUncheck, false)
        update()
    }

    /**
     * Edit mode always uses the mocked theme; at runtime the store theme is used when loaded,
     * otherwise the mocked one.
     */
    private fun getTheme(): MibevelTheme {
        return when {
            isInEditMode -> StoreTheme.getMockedTheme()
            StoreTheme.getInstance().mibevelTheme != null -> StoreTheme.getInstance().mibevelTheme
            else -> StoreTheme.getMockedTheme()
        }
    }


    /**
     * Shape codes taken by setType; CUSTOM has no branch of its own and gets the square defaults
     * unless custom drawables are passed.
     */
    object Shape {
        const val SQUARE = 0
        const val CIRCLE = 1
        const val SQUARE_BORDERED = 2
        const val CIRCLE_BORDERED = 3
        const val CUSTOM = 4
    }

    object Drawables {
        val SQUARE_FILLED = R.drawable.checkbox_square_filled
        val SQUARE_BORDER = R.drawable.checkbox_square_stroke
        val CIRCLE_FILLED = R.drawable.checkbox_circle_filled
        val CIRCLE_BORDER = R.drawable.checkbox_circle_stroke
        val DEFAULT_CHECK = R.drawable.ic_check
        val SMALL_CHECK = R.drawable.ic_check_for_round_checkbox
    }

    /**
     * Public entry that stores the color and rebuilds the drawable at once.
     */
    @JvmOverloads
    fun setColor(
        type: Int,
        @ColorInt customcolor: Int = 0
    ) = setColor(type, customcolor, true)

    private fun setColor(
        type: Int,
        @ColorInt customcolor: Int = 0,
        update: Boolean
    ) {
        colorType = type
        // UIColor maps the type and customcolor to the final color against the current theme; the
        // result is asserted non-null and replaces customColor.
        customColor = UIColor.getFormattedColor(getTheme(), type, customcolor)!!
        if (update) update() // skipped when the caller runs update() itself
    }

    @JvmOverloads
    fun setType(
        @IntRange(from = 0, to = 4) type: Int,
        @DrawableRes customCheck: Int? = null,
        @DrawableRes customUncheck: Int? = null
    ) {
        setType(type, customCheck, customUncheck, true)
    }

    private fun setType(
        @IntRange(from = 0, to = 4) type: Int,
        @DrawableRes customCheck: Int?,
        @DrawableRes customUncheck: Int?,
        update: Boolean
    ) {
        format = type
        // A passed drawable id wins over the shape default for each state separately. Example:
        // setType(Shape.CIRCLE_BORDERED) with no ids gives CIRCLE_BORDER for both checked and
        // unchecked and bordered=true, so the two states differ only in tint and icon.
        backgroundChecked = customCheck ?: when (type) {
            Shape.CIRCLE -> Drawables.CIRCLE_FILLED
            Shape.SQUARE -> Drawables.SQUARE_FILLED
            Shape.CIRCLE_BORDERED -> Drawables.CIRCLE_BORDER
            Shape.SQUARE_BORDERED -> Drawables.SQUARE_BORDER
            else -> Drawables.SQUARE_FILLED
        }

        backgroundUnchecked = customUncheck ?: when (type) {
            Shape.CIRCLE -> Drawables.CIRCLE_BORDER
            Shape.SQUARE -> Drawables.SQUARE_BORDER
            Shape.CIRCLE_BORDERED -> Drawables.CIRCLE_BORDER
            Shape.SQUARE_BORDERED -> Drawables.SQUARE_BORDER
            else -> Drawables.SQUARE_BORDER
        }

        bordered = when (type) {
            Shape.CIRCLE_BORDERED, Shape.SQUARE_BORDERED -> true
            else -> false
        }

        if (update) update()
    }

    private fun update() {
        // Each state gets its own fetched and mutated instance, so tinting one does not change the
        // others or other users of the same resource.
        val checkedBackground = ResourcesCompat.getDrawable(resources, backgroundChecked, null)!!.mutate()
        val uncheckedBackground = ResourcesCompat.getDrawable(resources, backgroundUnchecked, null)!!.mutate()
        val disabledCheckedBackground = ResourcesCompat.getDrawable(resources, backgroundChecked, null)!!.mutate()
        val disabledUncheckedBackground = ResourcesCompat.getDrawable(resources, backgroundUnchecked, null)!!.mutate()

        // The default check is replaced by the smaller variant on circle backgrounds; a custom
        // icon is always kept as given.
        val iconImage = when {
            checkIcon == Drawables.DEFAULT_CHECK && (backgroundChecked == Drawables.CIRCLE_BORDER || backgroundChecked == Drawables.CIRCLE_FILLED) ->
                ResourcesCompat.getDrawable(resources, Drawables.SMALL_CHECK, null)!!.mutate()
            else -> ResourcesCompat.getDrawable(resources, checkIcon, null)!!.mutate()
        }

        // Checked uses the accent color, unchecked light gray, and both disabled states dark gray.
        internalTint(checkedBackground, customColor)
        internalTint(uncheckedBackground, ResourcesCompat.getColor(resources, R.color.light_gray3, null))
        internalTint(disabledCheckedBackground, ResourcesCompat.getColor(resources, R.color.dark_gray, null))
        internalTint(disabledUncheckedBackground, ResourcesCompat.getColor(resources, R.color.dark_gray, null))

        // On a bordered shape the icon carries the accent color; on filled shapes it is white.
        if (bordered)
            internalTint(iconImage, customColor)
        else
            internalTint(iconImage, ResourcesCompat.getColor(resources, R.color.whiteColor, null))

        // The same iconImage instance sits in both layered drawables, so they share its tint.
        val layeredCheckedBackground = LayerDrawable(
            arrayOf(
                checkedBackground,
                iconImage
            )
        )
        val layeredDisabledCheckedBackground = LayerDrawable(
            arrayOf(
                disabledCheckedBackground,
                iconImage
            )
        )

        // A negative id means the state must be absent. The four sets cover every checked/enabled
        // combination and never overlap, so the first-match rule of StateListDrawable does not
        // depend on their order.
        val stateCheckedEnabled = intArrayOf(android.R.attr.state_checked, android.R.attr.state_enabled)
        val stateUncheckedEnabled = intArrayOf(-android.R.attr.state_checked, android.R.attr.state_enabled)
        val stateCheckedDisabled = intArrayOf(android.R.attr.state_checked, -android.R.attr.state_enabled)
        val stateUncheckedDisabled = intArrayOf(-android.R.attr.state_checked, -android.R.attr.state_enabled)

        val states = StateListDrawable()
        states.addState(stateCheckedEnabled, layeredCheckedBackground)
        states.addState(stateUncheckedEnabled, uncheckedBackground)
        states.addState(stateCheckedDisabled, layeredDisabledCheckedBackground)
        states.addState(stateUncheckedDisabled, disabledUncheckedBackground)
        buttonDrawable = states
        invalidate()
    }

    /**
     * A ShapeDrawable is colored through its paint; any other drawable gets a tint through
     * DrawableCompat.
     */
    private fun internalTint(drawable: Drawable, colorInt: Int) {
        if (drawable is ShapeDrawable) {
            drawable.paint.color = colorInt
        } else {
            DrawableCompat.setTint(drawable, colorInt)
        }
    }

}
