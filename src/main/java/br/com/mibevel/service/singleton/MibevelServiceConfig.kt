/*
 * Holds process-wide service settings, some computed on each access and some cached in memory with
 * SharedPreferences as the backing store. Computed values come from app resources, the package
 * manager or the secure settings provider. Each cached property returns its field when it is
 * non-null. Otherwise it loads the field from preferences with a default on the first read.
 * Setters update the field and write asynchronously with apply(), and sales channel and tele-sales
 * credentials are stored as Gson JSON.
 */
package br.com.mibevel.service.singleton

import android.content.Context
import android.content.SharedPreferences
import android.provider.Settings

import br.com.mibevel.R
import br.com.mibevel.provider.model.SalesChannel
import br.com.mibevel.provider.model.TeleSalesCredentials
import br.com.mibevel.service.MibevelApplication

import com.google.gson.Gson

object MibevelServiceConfig {

	const val WHITE_LABEL_POSTAL_CODE = "MibevelServiceConfigWhiteLabelPostalCode"
	const val WHITE_LABEL_KEY = "MibevelServiceConfigWhiteLabelKey"
	private const val SALES_CHANNEL_KEY = "MibevelServiceConfigSalesChannelKey"
	private const val TELE_SALES_KEY = "MibevelServiceConfigTeleSalesKey"
	private const val DELIVERY_INFO = "MibevelServiceConfigDeliveryInfo"
	private const val SESSION_KEY = "SessionKey"
	private const val SCOPE_KEY = "MibevelServiceConfigScopeKey"
	private const val SERVICE_INTEGRATION_URL_KEY = "ServiceIntegrationUrlKey"
	private const val SERVICE_URL_KEY = "ServiceUrlKey"
    private const val CLIENT_TOKEN = "MibevelClientToken"

	/**
	 * A null field means "not loaded yet", so after a setter stores null the next read goes back
	 * to preferences and returns that property's default.
	 */
	private var mSessionKey: String? = null
	private var mUrl: String? = null
	private var mIntegration: String? = null
	private var mScope: String? = null
	private var mSalesChannel: SalesChannel? = null
	private var mTeleSalesCredentials: TeleSalesCredentials? = null
	private var mWhiteLabelId: String? = null
	private var mWhiteLabelSelectedPostalCode: String? = null
	private var mDeliveryInfo: String? = null
    private var mClientToken: String? = null

	@Deprecated("Use the static call")
	@JvmStatic
	val instance: MibevelServiceConfig
		get() = this

	@JvmStatic
	val buildHash: String
		get() = "29e8ae492"

	/**
	 * Read from a string resource on each access and never cached.
	 */
	@JvmStatic
	val apiKey: String
		get() =  context.getString(R.string.MIBEVEL_API_KEY)

	/**
	 * Queries the secure settings provider on each access instead of caching the value.
	 */
	@JvmStatic
	val deviceId: String get() = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

	@JvmStatic
	val versionName: String
		get() = try {
			// Any exception from the package lookup yields "0.0.0" instead of failing the caller.
			context.packageManager.getPackageInfo(context.packageName, 0).versionName
		} catch (e: Exception) {
			"0.0.0"
		}

	/**
	 * Both timeouts are integer resources read on each access; place-order calls have their own
	 * value.
	 */
	@JvmStatic
    val requestTimeoutMilliseconds: Int
		get() = context.resources.getInteger(R.integer.MIBEVEL_SERVICE_REQUEST_TIMEOUT)

	@JvmStatic
    val requestPlaceOrderTimeoutMilliseconds: Int
        get() = context.resources.getInteger(R.integer.MIBEVEL_SERVICE_REQUEST_TIMEOUT_PLACE_ORDER)

	@JvmStatic
	var url: String?
		get() {
			// Falls back to the MIBEVEL_API resource only when no URL was ever stored; a stored
			// null or empty value is kept.
			return mUrl ?: sharedPreference.getString(SERVICE_URL_KEY, context.getString(R.string.MIBEVEL_API)).also { mUrl = it }
		}
		set(url) {
			mUrl = url
			sharedPreference.edit().putString(SERVICE_URL_KEY, url).apply()
		}

	var integration: String
		get() {
			// Unlike url, an empty stored value here is replaced by the MIBEVEL_NEW_API_URL
			// resource.
			mIntegration?.let { return it }
			var url: String? = sharedPreference.getString(SERVICE_INTEGRATION_URL_KEY, context.getString(R.string.MIBEVEL_NEW_API_URL))
			// For example, a stored "" becomes the resource URL, and that URL is then cached for
			// later reads.
			if (url.isNullOrEmpty()) url = context.getString(R.string.MIBEVEL_NEW_API_URL)
			mIntegration = url
			return url
		}
		set(serviceIntegrationUrl) {
			mIntegration = serviceIntegrationUrl
			sharedPreference.edit().putString(SERVICE_INTEGRATION_URL_KEY, serviceIntegrationUrl).apply()
		}

	@JvmStatic
	var scope: String?
		get() {
			mScope?.let { return it }
			// The default is the MIBEVEL_STORE_DEEPLINK resource; a stored empty string is
			// returned as is, and ServiceInterceptor then omits the scope header.
			val scopes = sharedPreference.getString(SCOPE_KEY, context.getString(R.string.MIBEVEL_STORE_DEEPLINK))
			mScope = scopes
			return mScope
		}
		set(scope) {
			mScope = scope
			sharedPreference.edit().putString(SCOPE_KEY, scope).apply()
		}

	@JvmStatic
	var sessionKey: String?
		get() {
			if (mSessionKey != null) return mSessionKey
			// The "" default means that after one read the cache is non-null, so preferences are
			// not consulted again until the setter runs.
			mSessionKey = sharedPreference.getString(SESSION_KEY, "")
			return mSessionKey
		}
		set(sessionKey) {
			mSessionKey = sessionKey
			sharedPreference.edit().putString(SESSION_KEY, sessionKey).apply()
		}

	@JvmStatic
	var deliveryInfo: String?
		get() {
			if (mDeliveryInfo == null){
				mDeliveryInfo = sharedPreference.getString(DELIVERY_INFO, "")
			}
			return mDeliveryInfo
		}
		set(deliveryInfo) {
			mDeliveryInfo = deliveryInfo
			// Null removes the key, so a later load returns the "" default.
			if (deliveryInfo == null) {
				sharedPreference.edit().remove(DELIVERY_INFO).apply()
			} else {
				sharedPreference.edit().putString(DELIVERY_INFO, deliveryInfo).apply()
			}
		}

	@JvmStatic
	var teleSalesCredentials: TeleSalesCredentials?
		get() {
			if (mTeleSalesCredentials == null) {
				mTeleSalesCredentials = try {
					// Gson returns null for the empty default, and malformed JSON is caught as
					// null; because the field stays null, each access tries the parse again.
					Gson().fromJson(sharedPreference.getString(TELE_SALES_KEY, ""), TeleSalesCredentials::class.java)
				} catch (e: Exception) {
					null
				}
			}

			return mTeleSalesCredentials
		}
		set(model) {
			mTeleSalesCredentials = model
			if (model == null) {
				sharedPreference.edit().remove(TELE_SALES_KEY).apply()
			} else {
				sharedPreference.edit().putString(TELE_SALES_KEY, Gson().toJson(model)).apply()
			}
		}


	@JvmStatic
	var salesChannel: SalesChannel?
		get() {
			if (mSalesChannel == null) {
				mSalesChannel = try {
					// ServiceInterceptor reads only the channel field of this object.
					Gson().fromJson(sharedPreference.getString(SALES_CHANNEL_KEY, ""), SalesChannel::class.java)
				} catch (e: Exception) {
					null
				}
			}

			return mSalesChannel
		}
		set(model) {
			mSalesChannel = model
			if (model == null) {
				sharedPreference.edit().remove(SALES_CHANNEL_KEY).apply()
			} else {
				sharedPreference.edit().putString(SALES_CHANNEL_KEY, Gson().toJson(model)).apply()
			}
		}

	@JvmStatic
	var whiteLabelId: String?
		get() {
			// getString throws ClassCastException when the key holds a non-String value; that case
			// returns null and leaves the field unloaded.
			try {
				if (mWhiteLabelId == null){
					mWhiteLabelId = sharedPreference.getString(WHITE_LABEL_KEY, "")
				}
				return mWhiteLabelId
			} catch (e: java.lang.Exception) {
			}

			return null
		}
		set(whiteLabelId) {
			mWhiteLabelId = whiteLabelId
			if (whiteLabelId == null) {
				sharedPreference.edit().remove(WHITE_LABEL_KEY).apply()
			} else {
				sharedPreference.edit().putString(WHITE_LABEL_KEY, whiteLabelId).apply()
			}
		}

	@JvmStatic
	var whiteLabelSelectedPostalCode: String?
		get() {
			try {
				if (mWhiteLabelSelectedPostalCode == null){
					mWhiteLabelSelectedPostalCode = sharedPreference.getString(WHITE_LABEL_POSTAL_CODE, "")
				}
				return mWhiteLabelSelectedPostalCode
			} catch (e: java.lang.Exception) {
			}

			return null
		}
		set(postalCode) {
			mWhiteLabelSelectedPostalCode = postalCode
			if (postalCode == null) {
				sharedPreference.edit().remove(WHITE_LABEL_POSTAL_CODE).apply()
			} else {
				sharedPreference.edit().putString(WHITE_LABEL_POSTAL_CODE, postalCode).apply()
			}
		}

	@JvmStatic
    var clientToken: String?
        get() {
            // A swallowed read failure leaves the field null, so null is returned and the next
            // access tries again.
            if (mClientToken == null){
                try {
                    mClientToken = sharedPreference.getString(CLIENT_TOKEN, "")
                }catch (ex: Exception){}
            }
            return mClientToken
        }
        set(value) {
            mClientToken = value
            // This tests the field just assigned, so it behaves the same as testing value.
            if (mClientToken == null) {
                sharedPreference.edit().remove(CLIENT_TOKEN).apply()
            } else {
                sharedPreference.edit().putString(CLIENT_TOKEN, value).apply()
            }
        }

	/**
	 * Resolved on every access from MibevelApplication, so the object can be used before any
	 * explicit initialisation.
	 */
	private val context: Context
		get() = MibevelApplication.getInstance()

	/**
	 * Every cached getter and setter goes through this accessor, which resolves the preferences
	 * again from MibevelConfig each time.
	 */
	private val sharedPreference: SharedPreferences
		get() = MibevelConfig.getInstance().getSharedPreferences(context)
}
