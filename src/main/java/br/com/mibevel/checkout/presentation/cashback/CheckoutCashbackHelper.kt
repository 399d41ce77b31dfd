/*
 * Shared cashback helpers: a check of whether a gift card's provider equals the provider named in
 * the store's cashback configuration, and a Retrofit client for the cashback API that is built on
 * first request and reused afterwards.
 */
package br.com.mibevel.checkout.presentation.cashback

import br.com.mibevel.base.cashback.api.CashbackApi
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.GiftCard
import br.com.mibevel.service.ServiceRetrofit
import br.com.mibevel.service.singleton.StoreConfig

object CheckoutCashbackHelper {

    private var cashBackApi: CashbackApi? = null
    fun getValidateCashback(value : GiftCard): Boolean{
        val json = StoreConfig.getJson(ConfigurationEnum.cashback)
        val s = json?.get("provider")?.asString ?: ""

        return value.provider == s
    }

    fun getCashbackApi(): CashbackApi {
        if(cashBackApi == null)
            cashBackApi = ServiceRetrofit.getRetrofit().create(CashbackApi::class.java)

        return cashBackApi!!
    }

}
