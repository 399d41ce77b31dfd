package br.com.mibevel.utils.ui

import android.graphics.Color
import br.com.mibevel.provider.model.MibevelColor
import br.com.mibevel.provider.model.MibevelTheme
import br.com.mibevel.service.singleton.StoreTheme

/**
 * Resolves the widgets' colour ids against the store theme: 1 primary, 2 secondary, 3 buy and
 * 4 the custom colour given alongside.
 */
object UIColor {
    const val PRIMARY = 1
    const val SECONDARY = 2
    const val BUY = 3
    const val CUSTOM = 4

    @JvmStatic
    fun getMibevelColor(theme: MibevelTheme?, colorId: Int, customColor: Int): MibevelColor? {
        val mibevelTheme = theme ?: StoreTheme.getMockedTheme()
        return when (colorId) {
            PRIMARY -> mibevelTheme.buttonPrimaryColor
            SECONDARY -> mibevelTheme.buttonSecondaryColor
            BUY -> mibevelTheme.buyButtonColor
            CUSTOM -> MibevelColor(Color.red(customColor), Color.green(customColor), Color.blue(customColor))
                .apply { a = Color.alpha(customColor) / 255f }
            else -> null
        }
    }

    /**
     * A null or negative id means "no colour" and gives null, as does the custom id without a
     * colour; any other unknown id (such as 0) takes the primary colour.
     */
    @JvmStatic
    fun getFormattedColor(theme: MibevelTheme?, colorId: Int?, customColor: Int?): Int? {
        if (colorId == null || colorId < 0) return null
        if (colorId == CUSTOM) return customColor
        return (getMibevelColor(theme, colorId, 0) ?: (theme ?: StoreTheme.getMockedTheme()).buttonPrimaryColor).formattedColor
    }
}
