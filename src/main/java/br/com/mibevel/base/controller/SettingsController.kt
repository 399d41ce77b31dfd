/*
 * Builds the redirect's intent for the custom menu section screen, ignoring whatever parameter the
 * redirect carries.
 */
package br.com.mibevel.base.controller

import android.content.Context
import android.content.Intent
import br.com.mibevel.base.CustomMenuSectionActivity
import br.com.mibevel.redirect.utils.RedirectSimpleController

/**
 * Opens the settings: the navigation menu's system section (type 1).
 */
open class SettingsController : RedirectSimpleController() {
	override fun createRedirectIntent(context: Context, param: Any?): Intent {
		// The section type travels as an Int extra under the activity's own key, which the screen
		// reads to pick its section.
		return Intent(context, CustomMenuSectionActivity::class.java)
			.putExtra(CustomMenuSectionActivity.CUSTOM_MENU_SECTION_TYPE, 1)
	}
}
