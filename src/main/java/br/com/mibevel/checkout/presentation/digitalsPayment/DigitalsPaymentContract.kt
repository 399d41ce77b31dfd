/*
 * Declares both sides of the digital payment screen. The presenter is set up with the payload, the
 * remaining time, the order and the payment type; it then starts the operation and checks its
 * status. It drives the view to show the QR code or the operation code, the countdown, and the
 * outcome: success, failure or error.
 */
package br.com.mibevel.checkout.presentation.digitalsPayment

import br.com.mibevel.provider.model.AppPayLoad
import br.com.mibevel.provider.model.Order
import br.com.mibevel.utils.ui.interfaces.ContextInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface

interface DigitalsPaymentContract {

    interface View : LoadingDialogInterface, ContextInterface {
        /**
         * The milliseconds the countdown has left.
         */
        val remainingTime: Long

        fun setQrCode(base64Image: String?)
        fun showOperationCode(code: String?)
        fun countDownTimer(milliseconds: Long)
        fun setOrder(order: Order)
        fun showOperationSucceeded(order: Order?)
        fun showOperationFailed()
        fun showOperationError()
    }

    interface Presenter {
        var appPayload: AppPayLoad?
        var order: Order?

        fun init(appPayLoadParam: AppPayLoad?, timeRemainingParam: Long, orderParam: Order?, paymentType: Int)
        fun startOperation(order: Order?)
        fun checkStatusPayment(transactionId: String?, paymentId: String?)
    }
}
