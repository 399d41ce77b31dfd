/*
 * Lets the external-apis setup check for and build the Facebook events api from a string resource,
 * and it asks for no runtime permissions.
 */
package br.com.mibevel.externalapis.controller

import android.content.Context
import br.com.mibevel.externalapis.R
import br.com.mibevel.externalapis.apis.FacebookEventsApi
import br.com.mibevel.externalapis.interfaces.ExternalApisController
import br.com.mibevel.externalapis.interfaces.ExternalApisInterface
import br.com.mibevel.service.MibevelApplication

/**
 * Facebook App Events run only when R.string.facebook_app_id holds an app id.
 */
class FacebookEventController : ExternalApisController {
    /**
     * Each access reads from the application instance, so no Activity is held.
     */
    private val context: Context
        get() = MibevelApplication.getInstance()

    private val key: String
        get() = context.getString(R.string.facebook_app_id)

    override fun isEnabled(): Boolean = key.isNotEmpty()

    /**
     * create reads the resource again and passes the same key that isEnabled checked.
     */
    override fun create(): ExternalApisInterface = FacebookEventsApi(context, key)

    override fun requirePermissions(): List<String> = emptyList()
}
