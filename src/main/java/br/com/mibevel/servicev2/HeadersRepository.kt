/*
 * Builds the header map that RestApi's interceptor attaches to each outgoing request, reading
 * every value from MibevelServiceConfig at call time. Fixed headers are always added, with a
 * missing device id, session key or app version sent as an empty string. Scope, sales channel,
 * delivery info and telesales fields are added only when present and non-empty, using the helpers
 * from HeadersRepositoryKt.
 */
package br.com.mibevel.servicev2

import br.com.mibevel.provider.model.SalesChannel
import br.com.mibevel.provider.model.TeleSalesCredentials
import br.com.mibevel.service.singleton.MibevelServiceConfig

object HeadersRepository {
    @JvmStatic
    fun getHeader(): HashMap<String, String> {
        // A fresh map is built on each call, so every request reads the current
        // MibevelServiceConfig values.
        return HashMap<String, String>().apply {
            put("x-api-key", MibevelServiceConfig.apiKey)
            put("mibevel-device-type", "2")
            put("mibevel-device-id", MibevelServiceConfig.deviceId.orEmpty())
            put("SessionKey", MibevelServiceConfig.sessionKey.orEmpty())
            put("mibevel-app-version", MibevelServiceConfig.versionName.orEmpty())


            MibevelServiceConfig.scope?.ifNotEmpty {
                put("mibevel-scope", it)
            }
            // Both salesChannel and its nested channel must be non-null, and the channel
            // non-empty, for this header to appear.
            MibevelServiceConfig.salesChannel?.let {
                it.channel?.ifNotEmpty {
                    put("mibevel-saleschannel", it)
                }
            }
            MibevelServiceConfig.deliveryInfo.ifNotNullOrEmpty {
                put("mibevel-delivery-info", it)
            }

            // Inside run the receiver is the credentials object, and each of its three fields is
            // checked on its own, so partial credentials send only their non-empty values.
            MibevelServiceConfig.teleSalesCredentials?.run {

                this.email?.ifNotEmpty {
                    put("mibevel-telesale-email", it)
                }

                this.password?.ifNotEmpty {
                    put("mibevel-telesale-password", it)
                }

                this.utm?.ifNotEmpty {
                    put("mibevel-utm-source", it)
                }

            }
        }
    }
}
