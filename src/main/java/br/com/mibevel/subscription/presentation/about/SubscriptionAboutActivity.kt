/*
 * Shows a fixed custom store page about subscriptions inside the in-app browser, putting the page
 * URL into the launching intent before the base browser setup runs, and turns off the close-style
 * back button and the share action.
 */
package br.com.mibevel.subscription.presentation.about

import android.net.Uri
import android.os.Bundle

import br.com.mibevel.browser.presentation.browser.InAppBrowserActivity
import br.com.mibevel.subscription.R

class SubscriptionAboutActivity : InAppBrowserActivity() {

    private val pageName = "SAIBA MAIS ASSINATURA"

    override fun onCreate(savedInstanceState: Bundle?) {

        // The extra is set before super.onCreate, so it is already on the intent when the base
        // class setup runs.
        intent.putExtra("ExtraUrl", getUrl())

        super.onCreate(savedInstanceState)
        setTitle(R.string.label_about_subscriptions)
    }

    /**
     * Joins the API base URL from resources with the fixed custom-page path and pageName.
     */
    private fun getUrl(): Uri {
        val baseUrl = this.resources.getString(R.string.MIBEVEL_API)
        return Uri.parse("$baseUrl/StorePreference/GetCustomPage/$pageName")
    }

    override fun changeBackButtonToClose(): Boolean = false

    override fun hasShareAction(): Boolean = false
}
