/*
 * Opens CustomPageActivity with an extra chosen by the parameter's type; any other parameter, null
 * included, gets no extra.
 */
package br.com.mibevel.base.controller

import android.content.Context
import android.content.Intent
import br.com.mibevel.base.CustomPageActivity
import br.com.mibevel.provider.model.Redirect
import br.com.mibevel.redirect.utils.AppLinkRedirect
import br.com.mibevel.redirect.utils.DeepLinkRedirect
import br.com.mibevel.redirect.utils.RedirectSimpleController

open class CustomPageController : RedirectSimpleController() {
	override fun createRedirectIntent(context: Context, param: Any?): Intent {
		val intent = Intent(context, CustomPageActivity::class.java)
		if (param is Redirect) {
			// A Redirect must carry a customPageId, otherwise the non-null assertion throws.
			intent.putExtra("CUSTOM_ID", param.customPageId!!)
		} else if (param is AppLinkRedirect) {
			// Both link types share one extra key, filled from their static webViewRedirect values
			// rather than from the passed instance.
			intent.putExtra("APP_LINK_REDIRECT", AppLinkRedirect.webViewRedirect)
		} else if (param is DeepLinkRedirect) {
			intent.putExtra("APP_LINK_REDIRECT", DeepLinkRedirect.webViewRedirect)
		}

		return intent
	}
}
