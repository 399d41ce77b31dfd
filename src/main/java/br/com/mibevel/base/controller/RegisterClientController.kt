/*
 * Chooses which registration screen to open from the store configuration, ignoring the parameter.
 */
package br.com.mibevel.base.controller

import android.content.Context
import android.content.Intent
import br.com.mibevel.base.register.user.brazil.RegisterClientActivity
import br.com.mibevel.base.register.user.brazil.RegisterClientByConsult
import br.com.mibevel.base.register.user.chile.RegisterClientChileActivity
import br.com.mibevel.base.register.user.ecuador.RegisterClientEcuadorActivity
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.CountryCode
import br.com.mibevel.redirect.utils.RedirectSimpleController
import br.com.mibevel.service.singleton.StoreConfig

open class RegisterClientController : RedirectSimpleController() {
	override fun createRedirectIntent(context: Context, param: Any?): Intent {
		// Branch order matters. The Ecuador and Chile country codes are checked first, then the
		// email-query login flag, and the default screen covers every other case. That includes
		// missing store data, where the ?. call yields null and matches neither code. A Chilean
		// store with the flag set still gets the Chile screen.
		return when {
			StoreConfig.getStorePreferenceData()?.countryCode == CountryCode.ECU.name -> Intent(context, RegisterClientEcuadorActivity::class.java)
			StoreConfig.getStorePreferenceData()?.countryCode == CountryCode.CHL.name -> Intent(context, RegisterClientChileActivity::class.java)
			StoreConfig.getBoolean(ConfigurationEnum.setLoginFlowByEmailQuery) -> Intent(context, RegisterClientByConsult::class.java)
			else -> Intent(context, RegisterClientActivity::class.java)
		}
	}
}
