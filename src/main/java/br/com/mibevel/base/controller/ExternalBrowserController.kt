/*
 * Turns a Redirect, String or Uri into a view Intent for that URL and launches it without letting
 * exceptions escape.
 */
package br.com.mibevel.base.controller

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import br.com.mibevel.provider.model.Redirect
import br.com.mibevel.redirect.utils.RedirectSimpleController

class ExternalBrowserController : RedirectSimpleController() {
	override fun createRedirectIntent(context: Context, param: Any?): Intent {
		val baseUrl = when (param) {
			is Redirect -> Uri.parse(param.contentUrl)
			is String -> Uri.parse(param)
			is Uri -> param
			else -> null
		}

		// Other parameters, null included, give an empty Intent with no action.
		return if (baseUrl == null) {
			Intent()
		} else {
			Intent(Intent.ACTION_VIEW, baseUrl)
		}
	}

	override fun redirect(context: Context, param: Any?) {
		// Exceptions from the inherited redirect are caught and dropped, so callers of either
		// overload see none.
		try {
			super.redirect(context, param)
		} catch (ex: Exception) {
		}
	}

	override fun redirect(activity: Activity, code: Int, param: Any?) {
		try {
			super.redirect(activity, code, param)
		} catch (ex: Exception) {
		}
	}
}
