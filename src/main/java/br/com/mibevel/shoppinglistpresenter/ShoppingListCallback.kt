/*
 * Groups three callback interfaces for shopping-list calls. Each reports either a MibevelError or
 * a success value: a list of shopping lists, one shopping list, or a ShoppingListResult.
 */
package br.com.mibevel.shoppinglistpresenter

import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.ShoppingList
import br.com.mibevel.provider.model.ShoppingListResult

class ShoppingListCallback {

    interface ShoppingListsReturn {
        fun returnError(error: MibevelError)
        fun returnSuccess(result: List<ShoppingList>)
    }

    interface ShoppingListReturn {
        fun returnError(error: MibevelError)
        fun returnSuccess(result: ShoppingList)
    }

    interface ShoppingListResultReturn {
        fun returnError(error: MibevelError)
        fun returnSuccess(result: ShoppingListResult)
    }

}
