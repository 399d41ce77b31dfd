/*
 * Builds the redirect's intent for the search screen; the parameter is ignored, so the intent
 * carries no query, flags or extras.
 */
package br.com.mibevel.base.controller

import android.content.Context
import android.content.Intent
import br.com.mibevel.base.search.presentation.search.SearchActivity
import br.com.mibevel.redirect.utils.RedirectSimpleController

/**
 * Opens the search screen.
 */
open class SearchController : RedirectSimpleController() {
	override fun createRedirectIntent(context: Context, param: Any?): Intent {
		return Intent(context, SearchActivity::class.java)
	}
}
