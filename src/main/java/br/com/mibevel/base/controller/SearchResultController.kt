/*
 * Converts several search-like parameters into the extras SearchResultActivity reads: criteria as
 * JSON, a source, a term and sometimes a title. Any other parameter yields the Intent with no
 * extras.
 */
package br.com.mibevel.base.controller

import android.content.Context
import android.content.Intent
import br.com.mibevel.base.search.presentation.result.SearchResultActivity
import br.com.mibevel.provider.model.Redirect
import br.com.mibevel.provider.model.RedirectWithBrandId
import br.com.mibevel.provider.model.SearchCriteria
import br.com.mibevel.redirect.model.RedirectWithCustomString
import br.com.mibevel.redirect.utils.RedirectSimpleController
import br.com.mibevel.utils.ui.extensions.putJsonExtra

open class SearchResultController : RedirectSimpleController() {
	override fun createRedirectIntent(context: Context, param: Any?): Intent {
		val intent = Intent(context, SearchResultActivity::class.java)
		// CLEAR_TOP closes activities above an existing SearchResultActivity in the task instead
		// of stacking a new one on top of them.
		intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
		if (param is Redirect) {
			putJsonExtra(intent, "ExtraCriteria", param.searchCriteria)
			intent.putExtra("ExtraSource", SearchResultActivity.Companion.Source.OTHER)
			intent.putExtra("ExtraTerm", param.title)
		} else if (param is RedirectWithCustomString) {
			putJsonExtra(intent, "ExtraCriteria", param.redirect.searchCriteria)
			intent.putExtra("ExtraTerm", param.redirect.title)

			// A non-empty custom string becomes the title and marks the source OTHER. When it is
			// null or empty, both title and source stay unset.
			if (param.string?.length?:0 > 0) {
				intent.putExtra("ExtraTitle", param.string)
				intent.putExtra("ExtraSource", SearchResultActivity.Companion.Source.OTHER)
			}
		} else if (param is String) {
			// A bare String is treated as a typed query. It becomes a new criteria's query and
			// also the term, with source SEARCH.
			val criteria = SearchCriteria().apply {
				query = param
			}
			putJsonExtra(intent, "ExtraCriteria", criteria)
			intent.putExtra("ExtraSource", SearchResultActivity.Companion.Source.SEARCH)
			intent.putExtra("ExtraTerm", param)
		} else if (param is SearchCriteria) {
			putJsonExtra(intent, "ExtraCriteria", param)
			intent.putExtra("ExtraSource", SearchResultActivity.Companion.Source.SEARCH)
			intent.putExtra("ExtraTerm", param.query)
		} else if (param is RedirectWithBrandId) {
			putJsonExtra(intent, "ExtraCriteria", param.searchCriteria)
			intent.putExtra("ExtraSource", SearchResultActivity.Companion.Source.OTHER)
			intent.putExtra("ExtraTerm", param.brandName)
			intent.putExtra("ExtraTitle", param.title)
		}

		return intent
	}
}
