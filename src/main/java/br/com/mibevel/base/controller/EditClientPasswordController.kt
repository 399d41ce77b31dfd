/*
 * Maps the password-edit redirect to an Intent for ChangePasswordActivity; the parameter is never
 * read.
 */
package br.com.mibevel.base.controller

import android.content.Context
import android.content.Intent
import br.com.mibevel.base.ChangePasswordActivity
import br.com.mibevel.redirect.utils.RedirectSimpleController

open class EditClientPasswordController : RedirectSimpleController() {
	override fun createRedirectIntent(context: Context, param: Any?): Intent {
		return Intent(context, ChangePasswordActivity::class.java)
	}
}
