/*
 * Reuses the subscription choice screen to pick an address. It sets both titles, reads the
 * subscription from the intent extra and hands it to a new presenter.
 */
package br.com.mibevel.subscription.presentation.choose.address

import android.os.Bundle

import br.com.mibevel.subscription.R
import br.com.mibevel.subscription.models.dto.DTOSubscriptionGroup
import br.com.mibevel.subscription.presentation.choose.SubscriptionChooseActivity

import com.google.gson.Gson

/**
 * The address of a subscription (extra SubscriptionExtra): one of the client's addresses.
 */
class SubscriptionChooseAddressActivity : SubscriptionChooseActivity(), SubscriptionChooseAddressContract.View {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.title_subscription_address)
        titleView.setText(R.string.label_subscription_choose_address)
        // Gson returns null for a missing extra, so the activity finishes and returns before a
        // presenter is created.
        val subscription = Gson().fromJson(intent.getStringExtra(SUBSCRIPTION_EXTRA), DTOSubscriptionGroup::class.java)
                ?: return finish()
        presenter = SubscriptionChooseAddressPresenter(this).apply { init(subscription) }
    }

    override fun close() {
        finish()
    }
}
