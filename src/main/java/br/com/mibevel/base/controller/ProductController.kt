/*
 * Builds Intents for ProductActivity from a search Redirect, SearchCriteria, Product, CartItem or
 * Uri, each mapped to its own extras; other parameters leave the Intent bare.
 */
package br.com.mibevel.base.controller

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import br.com.mibevel.base.product.ProductActivity
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Redirect
import br.com.mibevel.provider.model.SearchCriteria
import br.com.mibevel.redirect.utils.RedirectSimpleController
import br.com.mibevel.utils.ui.extensions.putJsonExtra

open class ProductController : RedirectSimpleController() {
	/**
	 * Still delegates to the inherited redirect, then logs an error, because this overload carries
	 * no request code for a result.
	 */
	override fun redirect(context: Context, param: Any?) {
		super.redirect(context, param)
		Log.e(javaClass.simpleName, "Don't open product without result")
	}

	override fun createRedirectIntent(context: Context, param: Any?): Intent {
		val intent = Intent(context, ProductActivity::class.java)
		if (param is Redirect) {
			intent.putExtra("SearchProduct", param.searchCriteria)
		} else if (param is SearchCriteria) {
			intent.putExtra("SearchProduct", param)
		} else if (param is Product) {
			putJsonExtra(intent, "Product", param)
		} else if (param is CartItem) {
			intent.putExtra("RealProductId", param.realId)
			intent.putExtra("SkuId", param.skuId)
		} else if (param is Uri) {
			intent.data = param

			// The Uri path decides the id type. For /id/123 the second segment goes to
			// RealProductId, and for /p/123 it goes to ProductId. A path with one segment adds
			// nothing beyond the Uri data.
			if (param.pathSegments.size > 1 && param.pathSegments[0].equals("id", true)) {
				intent.putExtra("RealProductId", param.pathSegments[1])
			} else if (param.pathSegments.size > 1) {
				intent.putExtra("ProductId", param.pathSegments[1])
			}
		}

		return intent
	}
}
