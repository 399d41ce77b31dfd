package br.com.mibevel.base.controller

import android.content.Context
import android.content.Intent
import br.com.mibevel.push.presentation.list.PushListActivity
import br.com.mibevel.redirect.utils.RedirectSimpleController

/**
 * Opens the list of the pushes the app received.
 */
open class PushListController : RedirectSimpleController() {
	override fun createRedirectIntent(context: Context, param: Any?): Intent {
		return Intent(context, PushListActivity::class.java)
	}
}
