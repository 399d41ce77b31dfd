/*
 * Builds the intent behind this redirect: a plain intent for the client-edit screen, with no flags
 * or extras, whatever parameter the caller passes.
 */
package br.com.mibevel.base.controller

import android.content.Context
import android.content.Intent
import br.com.mibevel.client.presentation.edit.EditClientByConsultActivity
import br.com.mibevel.redirect.utils.RedirectSimpleController

/**
 * Opens the edition of the logged client's data.
 */
open class EditClientController : RedirectSimpleController() {
	override fun createRedirectIntent(context: Context, param: Any?): Intent {
		return Intent(context, EditClientByConsultActivity::class.java)
	}
}
