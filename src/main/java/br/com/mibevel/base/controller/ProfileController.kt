package br.com.mibevel.base.controller

import android.content.Context
import android.content.Intent
import br.com.mibevel.base.ProfileActivity
import br.com.mibevel.redirect.utils.RedirectSimpleController

/**
 * Opens the client's profile (which sends a client not logged in to the log-in).
 */
open class ProfileController : RedirectSimpleController() {
	override fun createRedirectIntent(context: Context, param: Any?): Intent {
		return Intent(context, ProfileActivity::class.java)
	}
}
