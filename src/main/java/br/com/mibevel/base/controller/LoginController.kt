package br.com.mibevel.base.controller

import android.content.Context
import android.content.Intent
import br.com.mibevel.base.LoginActivity
import br.com.mibevel.base.LoginSaleChannelActivity
import br.com.mibevel.base.dialog.ConfirmLogoffDialog
import br.com.mibevel.redirect.utils.RedirectSimpleController
import br.com.mibevel.saleschannel.controller.SalesChannelController

/**
 * Opens the log-in of the store (the sales channel's when it has channels): with the drawer for
 * Boolean true (the drawer's header), with a back button for a Redirect (1002). Its logoff action
 * asks for confirmation and logs the client off.
 */
open class LoginController : RedirectSimpleController() {
	override fun createRedirectIntent(context: Context, param: Any?): Intent {
		if (SalesChannelController.hasSalesChannel()) {
			return Intent(context, LoginSaleChannelActivity::class.java)
		}
		return Intent(context, LoginActivity::class.java).putExtra(LoginActivity.REQUEST_ACTIVATE_MENU, param == true)
	}

	override fun hasAction(action: String): Boolean {
		return action == LOGOFF_ACTION || super.hasAction(action)
	}

	override fun callAction(action: String, context: Context, data: Any?): Boolean {
		if (action != LOGOFF_ACTION) return false
		ConfirmLogoffDialog(context).show()
		return true
	}

	companion object {
		const val LOGOFF_ACTION = "defaultLogoffAction"
	}
}
