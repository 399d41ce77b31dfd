package br.com.mibevel.controller.interfaces

import android.app.Activity
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.ShoppingList
import br.com.mibevel.provider.model.Sku
import br.com.mibevel.provider.utils.ServiceObserver

/**
 * What the SHOPPING_LIST module hands out under "addToShoppingList": adding a product to one of
 * the client's lists.
 */
interface ShoppingListAddProductInterface {
    val isEnabled: Boolean

    /**
     * Runs the action once the client may add to a list (logged in).
     */
    fun doIfCanAddProduct(activity: Activity, action: () -> Unit)

    fun addToShoppingList(activity: Activity, product: Product, sku: Sku, quantity: Int, observer: ServiceObserver<ShoppingList>, origin: Product?, listId: String)

    fun loadShoppingList()
}
