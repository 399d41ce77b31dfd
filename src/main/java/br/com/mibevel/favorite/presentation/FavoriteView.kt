package br.com.mibevel.favorite.presentation

import android.content.Context
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import br.com.mibevel.R
import br.com.mibevel.controller.Controller
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.redirect.RedirectController

/**
 * A link to the client's favourites, shown when the app has the FAVORITES module.
 */
class FavoriteView(context: Context) : AppCompatTextView(context) {
    init {
        setText(R.string.label_my_favorites)
        visibility = if (Controller.hasModule(ModuleName.FAVORITES)) View.VISIBLE else View.GONE
        setOnClickListener { RedirectController.redirect(context, ModuleName.FAVORITES) }
    }
}
