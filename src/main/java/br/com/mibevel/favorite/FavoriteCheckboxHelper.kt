package br.com.mibevel.favorite

import android.app.Activity
import android.widget.CheckBox
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Product
import br.com.mibevel.service.singleton.Cache
import br.com.mibevel.utils.ui.MibevelBaseActivity

/**
 * A heart check box for a product: checked while the product is a favourite; a tap adds or removes
 * it, and a failure is shown.
 */
object FavoriteCheckboxHelper {

    @JvmStatic
    fun init(activity: Activity, checkBox: CheckBox, product: Product) {
        checkBox.setOnCheckedChangeListener(null)
        checkBox.isChecked = FavoriteManager.has(activity, product)
        checkBox.setOnCheckedChangeListener { _, checked ->
            val waiter = object : FavoriteManager.Waiter {
                override fun onSuccess(favorites: Cache.Favorites) {}

                override fun onFailure(error: MibevelError?) {
                    error?.let { MibevelBaseActivity.showToast(activity, it) }
                }
            }
            if (checked) {
                FavoriteManager.add(activity, product, waiter)
                ExternalApis.sendAddProductToFavorite(product, null)
            } else {
                FavoriteManager.remove(activity, product, waiter)
            }
        }
    }
}
