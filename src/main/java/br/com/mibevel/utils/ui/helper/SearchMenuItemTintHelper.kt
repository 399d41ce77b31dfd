/*
 * Recolors a search menu item's SearchView with the navigation bar item color from the StoreTheme
 * singleton: its text, hint, close button and the item's icon. tint is the entry point. It reads
 * the color once and passes it to each private step. Drawables are mutated before a color filter
 * is set, so the tint does not spread to other users of the same drawable.
 */
package br.com.mibevel.utils.ui.helper

import android.content.Context
import android.graphics.PorterDuff
import android.view.MenuItem
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.widget.SearchView
import br.com.mibevel.provider.model.MibevelColor
import br.com.mibevel.service.singleton.StoreTheme
import br.com.mibevel.utils.ui.R

object SearchMenuItemTintHelper {

    fun tint(searchMenuItem: MenuItem?) {
        // A null item, or an action view that is not a SearchView, leaves this null, so nothing
        // gets tinted.
        val searchMenuView = searchMenuItem?.actionView as? SearchView

        searchMenuView?.let {
            val color =
                getColor(context = searchMenuView.context)
            tintTextFieldOf(searchMenuView, color)
            tintCloseButtonOf(searchMenuView, color)
            tintMenuIcon(searchMenuItem, color)
        }
    }

    private fun getColor(context: Context): MibevelColor {
        return StoreTheme.getInstance(context).mibevelTheme.navigationBarItensColor
    }

    private fun tintTextFieldOf(searchMenuView: SearchView, color: MibevelColor) {
        // A missing view or a non-EditText gives null, and setTextFieldColors then does nothing.
        val editText = searchMenuView.findViewById(R.id.search_src_text) as? EditText
        setTextFieldColors(editText, color)
    }

    private fun setTextFieldColors(editText: EditText?, color: MibevelColor): EditText? {
        editText?.let {
            // The hint uses a slightly more transparent version of the text color
            val hintColor = color.clone().apply { a -= 0.2f }
            it.setHintTextColor(hintColor.formattedColor)
            it.setTextColor(color.formattedColor)
        }
        return editText
    }

    private fun tintCloseButtonOf(searchMenuView: SearchView, color: MibevelColor) {
        val closeButton =
            searchMenuView.findViewById(androidx.appcompat.R.id.search_close_btn) as? ImageView
        setButtonColor(closeButton, color)
    }

    private fun setButtonColor(buttonView: ImageView?, color: MibevelColor): ImageView? {
        buttonView?.let {
            val drawable = it.drawable.mutate()
            // SRC_IN keeps the drawable's alpha shape and replaces its colors with the theme
            // color.
            drawable.setColorFilter(color.formattedColor, PorterDuff.Mode.SRC_IN)
            it.setImageDrawable(drawable)
        }
        return buttonView
    }

    private fun tintMenuIcon(item: MenuItem?, color: MibevelColor) {
        // With no icon nothing happens. Otherwise the mutated, filtered drawable is set back on
        // the item.
        item?.icon?.mutate()?.let {
            it.setColorFilter(color.formattedColor, PorterDuff.Mode.SRC_IN)
            item.icon = it
        }
    }
}
