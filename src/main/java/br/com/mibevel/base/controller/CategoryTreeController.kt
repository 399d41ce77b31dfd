package br.com.mibevel.base.controller

import android.content.Context
import android.content.Intent
import br.com.mibevel.base.CategoryActivity
import br.com.mibevel.provider.model.Redirect
import br.com.mibevel.redirect.utils.RedirectEvaluator
import br.com.mibevel.redirect.utils.RedirectSimpleController

/**
 * Opens the category tree, titled by the redirect that opens it when it has a title.
 */
open class CategoryTreeController : RedirectSimpleController() {
	override fun createRedirectIntent(context: Context, param: Any?): Intent {
		val intent = Intent(context, CategoryActivity::class.java)
		if (param is Redirect && !param.title.isNullOrEmpty()) {
			intent.putExtra(RedirectEvaluator.SCREEN_TITLE, param.title)
		}
		return intent
	}
}
