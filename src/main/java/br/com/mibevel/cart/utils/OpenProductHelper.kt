package br.com.mibevel.cart.utils

import android.app.Activity
import android.content.Intent
import br.com.mibevel.cart.manager.CartManager
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.provider.model.Product
import br.com.mibevel.redirect.RedirectController

/**
 * Opens product screens for a result; one that comes back having added its product to the cart
 * is told to the customer through the helper's notification.
 */
class OpenProductHelper(private val activity: Activity, private val helper: CartProductActivityHelper, private val requestCode: Int) {

    fun openProduct(product: Product) {
        RedirectController.redirect(activity, ModuleName.PRODUCT, requestCode, product)
    }

    /**
     * Whether the result was one of the product screens this helper opened.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (requestCode != this.requestCode) return false
        if (resultCode == Activity.RESULT_OK) {
            CartManager.cart?.let { helper.getProductNotification().successAddProduct(it) }
        }
        return true
    }
}
