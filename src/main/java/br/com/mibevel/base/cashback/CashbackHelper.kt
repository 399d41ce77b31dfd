package br.com.mibevel.base.cashback

import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.service.singleton.StoreConfig

/**
 * The texts of the store's cashback (configuration cashback).
 */
object CashbackHelper {
    val titleProfile: String
        get() = StoreConfig.getJson(ConfigurationEnum.cashback)?.get("TitleProfile")?.asString ?: ""
}
