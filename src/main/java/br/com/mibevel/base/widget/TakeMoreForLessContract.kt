/*
 * Pairs a view that shows fixed-price tiers with a presenter that fetches them by SKU id.
 */
package br.com.mibevel.base.widget

import br.com.mibevel.provider.model.PricesFixedReturn

interface TakeMoreForLessContract {
    interface View {
        fun showPriceInfo(result: PricesFixedReturn)
    }

    interface Presenter {
        fun getPriceInfo(skuId: String)
    }
}
