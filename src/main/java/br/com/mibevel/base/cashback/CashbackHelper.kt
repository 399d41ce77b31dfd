/*
 * Gives the cashback screen texts from the store's cashback configuration JSON; each property
 * looks up its key again on every read.
 */
package br.com.mibevel.base.cashback

import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.service.singleton.StoreConfig

/**
 * The texts of the store's cashback (configuration cashback).
 */
object CashbackHelper {
    val titleProfile: String
        get() = text("TitleProfile")

    val informationText: String
        get() = text("InformationText")

    val paymentTitle: String
        get() = text("PaymentTitle")

    val textPaymentText: String
        get() = text("PaymentText")

    /**
     * A missing configuration or a missing key gives an empty string, never null.
     */
    private fun text(key: String) = StoreConfig.getJson(ConfigurationEnum.cashback)?.get(key)?.asString ?: ""
}
