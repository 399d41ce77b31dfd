/*
 * Maps the call-center redirect to an Intent that opens CustomerService, ignoring whatever
 * parameter the caller passes.
 */
package br.com.mibevel.base.controller

import android.content.Context
import android.content.Intent
import br.com.mibevel.base.CustomerService
import br.com.mibevel.redirect.utils.RedirectSimpleController

open class CallCenterController : RedirectSimpleController() {
	override fun createRedirectIntent(context: Context, param: Any?): Intent {
		return Intent(context, CustomerService::class.java)
	}
}
