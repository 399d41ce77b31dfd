/*
 * Groups two callback interfaces for store shoplist calls, each reporting either a MibevelError or
 * one or many StoreShoplist results.
 */
package br.com.mibevel.shoppinglistpresenter

import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.StoreShoplist

class ShoppingListCallbackV1 {

    interface StoreShoplistsReturn {
        fun returnError(error: MibevelError)
        fun returnSuccess(result: List<StoreShoplist>)
    }

    interface StoreShoplistReturn {
        fun returnError(error: MibevelError)
        fun returnSuccess(result: StoreShoplist)
    }
}
