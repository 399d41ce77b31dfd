/*
 * Lets the external-apis setup check for and build the Firebase Analytics api, and it asks for no
 * runtime permissions.
 */
package br.com.mibevel.externalapis.controller

import android.content.Context
import br.com.mibevel.externalapis.apis.FirebaseAnalyticsApi
import br.com.mibevel.externalapis.interfaces.ExternalApisController
import br.com.mibevel.externalapis.interfaces.ExternalApisInterface
import br.com.mibevel.service.MibevelApplication
import com.google.firebase.FirebaseApp

/**
 * Firebase Analytics runs only when a FirebaseApp has been configured for the application.
 */
class FirebaseAnalyticsController : ExternalApisController {
    private val context: Context
        get() = MibevelApplication.getInstance()

    /**
     * getApps lists the FirebaseApp instances initialized for this context, and an empty list
     * turns the integration off.
     */
    override fun isEnabled(): Boolean = FirebaseApp.getApps(context).isNotEmpty()

    /**
     * The api gets the application context, not an Activity.
     */
    override fun create(): ExternalApisInterface = FirebaseAnalyticsApi(context)

    override fun requirePermissions(): List<String> = emptyList()
}
