package br.com.mibevel.reminders.interfaces

import android.view.View
import android.view.ViewGroup
import br.com.mibevel.provider.model.Product

/**
 * The reminders section of the product screen, when the app has one.
 */
interface RemindersProductDetailView {
    fun getProductDetailView(parent: ViewGroup, product: Product, hideSeparator: Boolean): View?

    companion object {
        /**
         * No build of this app has the reminders section yet.
         */
        fun getInstance(): RemindersProductDetailView? = null
    }
}
