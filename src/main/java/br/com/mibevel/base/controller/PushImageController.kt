/*
 * Opens PushImageActivity, passing a Redirect parameter serialized to JSON under the activity's
 * REDIRECT key; any other parameter leaves the Intent without that extra.
 */
package br.com.mibevel.base.controller

import android.content.Context
import android.content.Intent
import br.com.mibevel.base.PushImageActivity
import br.com.mibevel.provider.model.Redirect
import br.com.mibevel.redirect.utils.RedirectSimpleController
import com.google.gson.Gson

open class PushImageController : RedirectSimpleController() {
	override fun createRedirectIntent(context: Context, param: Any?): Intent {
		val intent = Intent(context, PushImageActivity::class.java)
		if (param is Redirect) {
			intent.putExtra(PushImageActivity.REDIRECT, Gson().toJson(param))
		}

		return intent
	}
}
