package br.com.mibevel.base.controller

import android.content.Context
import android.content.Intent
import android.net.Uri
import br.com.mibevel.base.InitializedScreen
import br.com.mibevel.redirect.utils.RedirectSimpleController

/**
 * Starts the app again from the splash, as a new task, carrying the data and extras of the
 * intent or the Uri it is given.
 */
open class SplashScreenController : RedirectSimpleController() {
	override fun createRedirectIntent(context: Context, param: Any?): Intent {
		val intent = Intent(context, InitializedScreen::class.java)
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
		if (param is Intent) {
			param.extras?.let { intent.putExtras(it) }
			intent.data = param.data
		} else if (param is Uri) {
			intent.data = param
		}
		return intent
	}
}
