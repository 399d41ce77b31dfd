/*
 * Adds headers built from MibevelServiceConfig to every request that passes through this OkHttp
 * interceptor. intercept copies the incoming request with newBuilder, appends each entry from
 * getHeader, and hands the copy to chain.proceed. Five headers are always present. Optional
 * headers are added only when their value is non-null and non-empty. The client token also needs
 * CookieUtils.isValidCookie() to return true.
 */
package br.com.mibevel.service.interceptors

import br.com.mibevel.service.singleton.MibevelServiceConfig
import br.com.mibevel.tempcode.CookieUtils

import okhttp3.Interceptor
import okhttp3.Response

class ServiceInterceptor : Interceptor {

	override fun intercept(chain: Interceptor.Chain): Response {
		val newRequest = chain.request()
				.newBuilder()
				.apply {
					// addHeader appends and does not replace, so a header of the same name already
					// on the original request is kept next to the added one.
					for ((key, value) in getHeader()) {
						addHeader(key, value)
					}
				}
				.build()

		return chain.proceed(newRequest)
	}

	/**
	 * Rebuilt on each request, so changes to MibevelServiceConfig apply to the next call without
	 * recreating the client.
	 */
	private fun getHeader(): MutableMap<String, String> {

		val results = mutableMapOf<String, String>()

		results["x-api-key"] = MibevelServiceConfig.apiKey
		results["mibevel-device-type"] = "2"
		results["mibevel-device-id"] = MibevelServiceConfig.deviceId
		// A null session key is sent as an empty string, so the SessionKey header is always
		// present.
		results["SessionKey"] = MibevelServiceConfig.sessionKey ?: ""
		results["mibevel-app-version"] = MibevelServiceConfig.versionName

		// Each optional header is left out when its value is null or empty; for example, a scope
		// of "" adds no mibevel-scope entry.
		MibevelServiceConfig.scope?.let { if (it.isNotEmpty()) results["mibevel-scope"] = it }
		MibevelServiceConfig.salesChannel?.channel?.let { if (it.isNotEmpty()) results["mibevel-saleschannel"] = it }
		MibevelServiceConfig.whiteLabelId?.let { if (it.isNotEmpty()) results["mibevel-whitelabel-id"] = it }
		MibevelServiceConfig.whiteLabelSelectedPostalCode?.let { if (it.isNotEmpty()) results["mibevel-selected-postalcode"] = it }
		MibevelServiceConfig.deliveryInfo?.let { if (it.isNotEmpty()) results["mibevel-delivery-info"] = it }

		// Fields are checked one by one; credentials that hold only an email add just the email
		// header.
		MibevelServiceConfig.teleSalesCredentials?.let {
			it.email?.let { email -> if (email.isNotEmpty()) results["mibevel-telesale-email"] = email }
			it.password?.let { password -> if (password.isNotEmpty()) results["mibevel-telesale-password"] = password }
			it.utm?.let { utm -> if (utm.isNotEmpty()) results["mibevel-utm-source"] = utm }
		}

        if (CookieUtils.isValidCookie()){
            MibevelServiceConfig.clientToken?.let { if (it.isNotEmpty()) results["mibevel-client-token"] = it }
        }

		return results
	}
}
