/*
 * Routes cart navigation and badge data through one controller. The start action opens the cart
 * screen, and the object action hands back this controller itself as a redirect target. Badge
 * values come from CartManager's shared cart.
 */
package br.com.mibevel.base.controller

import android.content.Context
import android.content.Intent
import br.com.mibevel.base.CartActivity
import br.com.mibevel.cart.manager.CartManager
import br.com.mibevel.controller.interfaces.ControllerInterface
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.redirect.utils.RedirectSimpleInterface
import com.google.gson.Gson
import io.reactivex.rxjava3.core.Observable

open class CartController : RedirectSimpleInterface(), ControllerInterface {
	override fun hasAction(action: String) = action == "defaultStartActivity" || action == "defaultRedirectObject"
	override fun callAction(action: String, context: Context, data: Any?): Boolean {
		if (action == "defaultStartActivity") {
			redirect(context)
			return true
		}
		return false
	}

	override fun createObject(action: String, data: Any?): Any? {
		return if (action == "defaultRedirectObject") this else null
	}

	/**
	 * When no cart is loaded yet, the count is zero and CartManager is not asked.
	 */
	override fun getBadgeCount(): Int {
			val cart = CartManager.cart
			return if (cart == null) 0 else CartManager.getItemsCount(cart)
	}
	override fun getBadgeObservable(): Observable<*> = CartManager.getCartProductQuantityObservable()

	override fun isEnabled(): Boolean = true

	override fun createRedirectIntent(context: Context, param: Any?): Intent {
		val intent = Intent(context, CartActivity::class.java)
		// A Pair whose first value is a String becomes an extra named by that string, holding the
		// second value as JSON.
		if (param is Pair<*, *> && param.first is String) {
			intent.putExtra(param.first as String, Gson().toJson(param.second))
		}

		if (param is Cart) {
			param.id?.let {
				intent.putExtra("ExtraChangeCartId", it)
			}
		}

		return intent
	}
}
