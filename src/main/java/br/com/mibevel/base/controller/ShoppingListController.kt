/*
 * Routes shopping-list redirects: the controller opens the lists screen and, for the
 * "addToShoppingList" action, creates a ShoppingListAddProduct. That helper gates adding on login,
 * sending a client who isn't logged in to the login redirect. With a list id it posts the product
 * at once; without one it fetches the client's lists, lets the client pick one in a dialog, then
 * posts. Outcomes reach the given observer as onSuccess with the updated list or as onError.
 */
package br.com.mibevel.base.controller

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import br.com.mibevel.base.R
import br.com.mibevel.base.ShoppingListsActivity
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.controller.interfaces.ShoppingListAddProductInterface
import br.com.mibevel.provider.model.GenericParameters
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.ShoppingList
import br.com.mibevel.provider.model.ShoppingListResult
import br.com.mibevel.provider.model.Sku
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.redirect.utils.RedirectSimpleController
import br.com.mibevel.shoppinglistpresenter.ShoppingListCallback
import br.com.mibevel.shoppinglistpresenter.ShoppingListService
import br.com.mibevel.utils.base.ClientUtils
import com.google.gson.Gson

/**
 * Opens the shopping lists (ShoppingListsActivity) and hands out "addToShoppingList" (ShoppingListAddProduct).
 */
open class ShoppingListController : RedirectSimpleController() {
	/**
	 * Keeps the base actions and adds "addToShoppingList", which createObject below answers.
	 */
	override fun hasAction(action: String) = super.hasAction(action) || action == "addToShoppingList"

	/**
	 * A new helper is created for each request; other actions fall through to the base class.
	 */
	override fun createObject(action: String, data: Any?): Any? = if (action == "addToShoppingList") ShoppingListAddProduct() else super.createObject(action, data)

	override fun createRedirectIntent(context: Context, param: Any?): Intent = Intent(context, ShoppingListsActivity::class.java)
}

/**
 * Adds a product's SKU to one of the logged-in client's lists.
 */
class ShoppingListAddProduct : ShoppingListAddProductInterface {
	override val isEnabled: Boolean
		get() = true

	override fun doIfCanAddProduct(activity: Activity, action: () -> Unit) {
		// A client who isn't logged in never reaches the action; the login redirect runs instead.
		if (ClientUtils.isLogged()) action() else RedirectController.redirect(activity, ModuleName.LOGIN)
	}

	/**
	 * Without a list id, the client picks one of its lists first.
	 */
	override fun addToShoppingList(activity: Activity, product: Product, sku: Sku, quantity: Int, observer: ServiceObserver<ShoppingList>, origin: Product?, listId: String) {
		// A non-empty id skips the list picker and adds to that list directly.
		if (listId.isNotEmpty()) {
			add(activity, product, sku, quantity, observer, listId)
			return
		}
		// The token is null when no client is stored, and the request goes out with it as is.
		val parameters = GenericParameters().apply { clientToken = ClientUtils.get()?.token }
		ShoppingListService.getInstance(activity).getClientShoppingLists(parameters, object : ShoppingListCallback.ShoppingListResultReturn {
			override fun returnSuccess(result: ShoppingListResult) {
				// A null result counts as no lists, so the observer gets the no-list message
				// instead of an empty dialog.
				val lists = result.result.orEmpty()
				if (lists.isEmpty()) {
					observer.onError(MibevelError().apply { message = activity.getString(R.string.label_no_shopping_list) })
					return
				}
				// Items are the list names in the same order as lists, so the tapped index picks
				// lists[which].id; cancelling reports an error with no message.
				AlertDialog.Builder(activity)
						.setTitle(R.string.label_choose_list)
						.setItems(lists.map { it.name }.toTypedArray()) { _, which -> add(activity, product, sku, quantity, observer, lists[which].id) }
						.setOnCancelListener { observer.onError(MibevelError()) }
						.show()
			}

			override fun returnError(error: MibevelError) = observer.onError(error)
		})
	}

	private fun add(activity: Activity, product: Product, sku: Sku, quantity: Int, observer: ServiceObserver<ShoppingList>, listId: String) {
		// Round-trips the product through JSON to get a separate copy, so setting its Skus and
		// quantity leaves the caller's product untouched; a product with three skus is sent with
		// only the chosen one.
		val chosen = Gson().fromJson(Gson().toJson(product), Product::class.java).apply {
			Skus = listOf(sku)
			this.quantity = quantity
		}
		val parameters = GenericParameters().apply {
			clientToken = ClientUtils.get()?.token
			id = listId
			products = listOf(chosen)
		}
		ShoppingListService.getInstance(activity).addProductShoppingList(parameters, object : ShoppingListCallback.ShoppingListsReturn {
			override fun returnSuccess(result: List<ShoppingList>) {
				// The service returns lists; only the one with the target id is reported, and if
				// it is absent the observer gets a generic error.
				result.find { it.id == listId }?.let { observer.onSuccess(it) } ?: observer.onError(MibevelError())
			}

			override fun returnError(error: MibevelError) = observer.onError(error)
		})
	}

	/** The lists are read from the backend each time they show; nothing is kept to refresh. */
	override fun loadShoppingList() {}
}
