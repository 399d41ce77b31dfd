/*
 * Decides where app entry goes, depending on whether a sales channel is already chosen, and
 * reports whether the store configures any channels.
 */
package br.com.mibevel.base.controller

import android.content.Context
import android.content.Intent
import br.com.mibevel.base.SalesChannelStartActivity
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.saleschannel.utils.manager.SalesChannelHelper
import br.com.mibevel.saleschannel.utils.manager.SimpleSalesChannelManager
import br.com.mibevel.service.singleton.StoreConfig

open class SalesChannelController : SimpleSalesChannelManager() {
	override fun openSalesChannel(context: Context, intent: Intent) {
		val sc = SalesChannelHelper.getSalesChannel()
		// With a stored channel, the channel is set again and the home module opens with the
		// incoming Intent. Otherwise the start screen opens, carrying that Intent's extras and
		// data.
		if (sc != null) {
			SalesChannelHelper.setSalesChannel(sc)
			RedirectController.redirect(context, ModuleName.HOME, intent)
		} else {
			val i = Intent(context, SalesChannelStartActivity::class.java)
			i.putExtras(intent)
			i.data = intent.data
			context.startActivity(i)
		}
	}

	override fun hasSalesChannel(): Boolean {
		val configurationSalesChannels = StoreConfig.getConfigurationSalesChannels(ConfigurationEnum.SalesChannelType)
		// A configuration with a null or empty channel list counts as no sales channel.
		return (configurationSalesChannels != null && !configurationSalesChannels.salesChannels.isNullOrEmpty())
	}
}
