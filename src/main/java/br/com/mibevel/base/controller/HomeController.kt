package br.com.mibevel.base.controller

import android.content.Context
import android.content.Intent
import br.com.mibevel.base.HomeActivity
import br.com.mibevel.redirect.utils.RedirectSimpleController

/**
 * Opens home on top of a cleared stack, carrying the data and extras of the intent it is given.
 */
open class HomeController : RedirectSimpleController() {
	override fun createRedirectIntent(context: Context, param: Any?): Intent {
		val intent = Intent(context, HomeActivity::class.java)
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
		if (param is Intent) {
			param.extras?.let { intent.putExtras(it) }
			intent.data = param.data
		}
		return intent
	}
}
