/*
 * Picks the screen a subscription redirect opens by the parameter's type. A DTOSubscriptionGroup
 * goes as an extra to the address chooser, and any other value, null included, opens the about
 * page.
 */
package br.com.mibevel.subscription.controller

import android.content.Context
import android.content.Intent

import br.com.mibevel.redirect.utils.RedirectSimpleController
import br.com.mibevel.subscription.models.dto.DTOSubscriptionGroup
import br.com.mibevel.subscription.presentation.about.SubscriptionAboutActivity
import br.com.mibevel.subscription.presentation.choose.SubscriptionChooseActivity
import br.com.mibevel.subscription.presentation.choose.address.SubscriptionChooseAddressActivity
import br.com.mibevel.utils.ui.extensions.putJsonExtra

/**
 * A subscription opens the choice of its address; anything else, the page about subscriptions.
 */
class SubscriptionController : RedirectSimpleController() {
    override fun createRedirectIntent(context: Context, param: Any?): Intent {
        if (param !is DTOSubscriptionGroup) return Intent(context, SubscriptionAboutActivity::class.java)
        // The receiving activity parses this extra with Gson and finishes when it is absent, so
        // both sides must use SUBSCRIPTION_EXTRA.
        return Intent(context, SubscriptionChooseAddressActivity::class.java)
                .putJsonExtra(SubscriptionChooseActivity.SUBSCRIPTION_EXTRA, param)
    }
}
