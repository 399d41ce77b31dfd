package br.com.mibevel.base.controller

import android.content.Context
import android.content.Intent
import android.net.Uri
import br.com.mibevel.base.StoresActivity
import br.com.mibevel.redirect.utils.RedirectSimpleController

/**
 * Opens the store finder; an Int, or a map deep link whose first path segment is a number,
 * preselects that store.
 */
open class StoreMapController : RedirectSimpleController() {
	override fun createRedirectIntent(context: Context, param: Any?): Intent {
		val intent = Intent(context, StoresActivity::class.java)
		val storeId = when (param) {
			is Int -> param
			is Uri -> param.pathSegments.firstOrNull()?.toIntOrNull()
			else -> null
		}
		storeId?.let { intent.putExtra(StoresActivity.STORE_KEY_ID, it) }

		return intent
	}
}
