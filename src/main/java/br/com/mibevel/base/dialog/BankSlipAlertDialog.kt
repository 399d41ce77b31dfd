package br.com.mibevel.base.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import br.com.mibevel.base.R
import br.com.mibevel.base.widget.MibevelCheckoutController

/**
 * The order can't be paid by bank slip before the delivery date: the backend's message, the date,
 * and the store's notice (SlipBankAlert); the buyer goes back to change the payment or the delivery.
 */
class BankSlipAlertDialog(context: Context, private val message: String?, private val deliveryDate: String,
                          private val listener: MibevelCheckoutController.Listener) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_bank_slip_alert)
        findViewById<TextView>(R.id.bank_slip_alert_message).text = message
        findViewById<TextView>(R.id.bank_slip_alert_date).text = context.getString(R.string.bank_slip_alert_delivery_date, deliveryDate)
        findViewById<View>(R.id.bank_slip_alert_change_payment).setOnClickListener {
            dismiss()
            listener.previousStep()
        }
        findViewById<View>(R.id.bank_slip_alert_change_delivery).setOnClickListener {
            dismiss()
            listener.previousStep()
            listener.previousStep()
        }
    }
}
