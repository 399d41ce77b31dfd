package br.com.mibevel.saleschannel.utils.manager

import br.com.mibevel.provider.model.SalesChannel
import br.com.mibevel.service.singleton.MibevelServiceConfig

/**
 * The sales channel the client chose; the services send it in every request.
 */
object SalesChannelHelper {
    @JvmStatic
    fun getSalesChannel(): SalesChannel? = MibevelServiceConfig.salesChannel

    @JvmStatic
    fun setSalesChannel(salesChannel: SalesChannel?) {
        MibevelServiceConfig.salesChannel = salesChannel
    }
}
