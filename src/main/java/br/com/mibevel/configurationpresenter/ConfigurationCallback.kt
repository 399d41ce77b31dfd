package br.com.mibevel.configurationpresenter

import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.MibevelTheme
import br.com.mibevel.provider.model.StorePreference

/**
 * Groups the callback contracts of the ConfigurationService calls; every call ends in either
 * returnError or returnSuccess.
 */
class ConfigurationCallback {

    interface MibevelThemeReturn {
        fun returnError(error: MibevelError)
        fun returnSuccess(result: MibevelTheme)
    }

    interface StorePreferenceReturn {
        fun returnError(error: MibevelError)
        fun returnSuccess(result: StorePreference)
    }

}
