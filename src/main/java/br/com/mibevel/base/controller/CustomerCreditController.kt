/*
 * Opens CustomerCreditActivity, attaching a gift card or a payment option as a JSON extra under
 * its own key.
 */
package br.com.mibevel.base.controller

import android.content.Context
import android.content.Intent
import br.com.mibevel.checkout.model.PaymentOptionViewModel
import br.com.mibevel.checkout.presentation.customerCredit.CustomerCreditActivity
import br.com.mibevel.provider.model.GiftCard
import br.com.mibevel.redirect.utils.RedirectSimpleController
import br.com.mibevel.utils.ui.extensions.putJsonExtra

class CustomerCreditController : RedirectSimpleController() {
	override fun createRedirectIntent(context: Context, param: Any?): Intent {
		val intent = Intent(context, CustomerCreditActivity::class.java)
		// Any other parameter type, or null, matches no branch, and the Intent is returned without
		// extras.
		when (param) {
			is GiftCard -> putJsonExtra(intent, "ExtraSpecialGiftCard", param)
			is PaymentOptionViewModel -> putJsonExtra(intent, "Payment_Option", param)
		}
		return intent
	}
}
