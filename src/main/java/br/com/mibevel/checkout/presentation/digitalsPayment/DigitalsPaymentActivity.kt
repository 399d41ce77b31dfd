package br.com.mibevel.checkout.presentation.digitalsPayment

import br.com.mibevel.utils.ui.MibevelBaseActivity

/**
 * Payment by Pix or another digital wallet (extra TYPE_PAYMENT), the View of
 * DigitalsPaymentContract: the payment issue brings its screen.
 */
class DigitalsPaymentActivity : MibevelBaseActivity()
