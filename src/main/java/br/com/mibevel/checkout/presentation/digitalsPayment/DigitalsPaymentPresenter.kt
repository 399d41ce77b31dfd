/*
 * Drives a digital payment screen: it either places a new order or resumes one whose payment ids
 * are already known, shows the payment data, then polls the payment status on a background thread
 * until a final status arrives or little time remains. init picks the path, and a placed order
 * reports back through placeOrderReturn, which hands the result to startOperation. startOperation
 * retries order placement when no payment authorization comes back, and otherwise starts
 * checkStatusPayment. The polling loop and the status callback share isSuccessOperation, and each
 * round the loop reads the view's remaining time on the main thread.
 */
package br.com.mibevel.checkout.presentation.digitalsPayment

import android.util.Log

import androidx.core.content.ContextCompat

import br.com.mibevel.cart.manager.CartManager
import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.cartpresenter.CartCallback
import br.com.mibevel.cartpresenter.CartService
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.provider.model.AppPayLoad
import br.com.mibevel.provider.model.CardController
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.DigitalPaymentStatus
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Order
import br.com.mibevel.provider.model.PlaceOrder
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.utils.ui.formatter.DateFormatter

import java.util.Calendar
import java.util.concurrent.Future
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class DigitalsPaymentPresenter(private val view: DigitalsPaymentContract.View) : DigitalsPaymentContract.Presenter {
    override var appPayload: AppPayLoad? = null
    override var order: Order? = null
    /**
     * Retry counter for startOperation: at 1 or 2 it places the order again and counts up, and
     * above 2 it shows the error and resets to 0. From the start value, the first order plus two
     * retries can fail before the error appears.
     */
    private var digitalPaymentCount = 1
    private var asyncTask: Future<Unit>? = null
    /**
     * Stays -1 until init stores the caller's payment type, which selects the countdown branch in
     * startOperation and the cancel rule in the status callback.
     */
    private var paymentType: Int = -1
    /**
     * Written by the status callbacks and read by the background polling loop, so it is volatile.
     * True means a final status arrived, whether the payment finished or failed.
     */
    @Volatile
    var isSuccessOperation = false

    private var placeOrderReturn: CartCallback.OrderReturn = object : CartCallback.OrderReturn {
        override fun returnSuccess(result: Order) {
            try {
                // Refreshes the cart after the order is placed, copies its id onto the order's
                // cart and saves that cart. startOperation below is called right after this
                // request is made, whatever its outcome, and the catch only covers exceptions
                // thrown while making the request.
                CartRepository.getInstance().forceGetCart(object : ServiceObserver<Cart>(Cart::class.java) {
                    override fun onSuccess(result2: Cart) {
                        if (result.cart != null) {
                            ExternalApis.sendAddAddress(result2.shipping.availableAddresses)

                            result.cart.id = result2.id

                            CartManager.saveCart(result.cart)
                        }
                    }

                    override fun onError(mibevelError: MibevelError) {}
                })
            } catch (e: Exception) {
                Log.e("Error in D.P", "Fail to forceGetCart after PlaceOrder attempt: ${e.message}")
            }
            // Stored so the status callback can pass this order to showOperationSucceeded.
            this@DigitalsPaymentPresenter.order = result

            startOperation(result)
            view.dismissLoadingDialog()
        }

        override fun returnError(mibevelError: MibevelError) {
            // A null order sends startOperation into its retry or error branch.
            startOperation(null)
            view.dismissLoadingDialog()
        }
    }


    private var digitalPaymentStatusReturn: CartCallback.CartDigitalPaymentStatusReturn = object : CartCallback.CartDigitalPaymentStatusReturn {
        override fun returnSuccess(result: DigitalPaymentStatus) {
            if (!result.status.isNullOrEmpty()) {
                // These are substring checks, with "finished" tested first. Any other status
                // leaves the flag unchanged, so polling goes on.
                if (result.status!!.contains("finished")) {
                    isSuccessOperation = true
                    view.showOperationSucceeded(order)
                } else if (result.status!!.contains("failed")) {
                    isSuccessOperation = true
                    view.showOperationFailed()
                }
                // Once the status is final, payment type 21 also cancels the polling task here.
                // Every other type relies on the isSuccessOperation check in the loop to stop.
                if (paymentType == 21 && isSuccessOperation)
                    this@DigitalsPaymentPresenter.cancelAsyncTask()
            }
        }

        override fun returnError(mibevelError: MibevelError) {
            // A failed status request clears the flag, so the loop keeps polling while time
            // remains.
            isSuccessOperation = false
        }
    }


    /**
     * Places a new order when either payment id is missing, which includes a null payload.
     * Otherwise it resumes the given payment with the caller's remaining time.
     */
    override fun init(appPayLoadParam: AppPayLoad?, timeRemainingParam: Long, orderParam: Order?, paymentType: Int) {
        this.paymentType = paymentType

        view.showLoadingDialog()

        if (appPayLoadParam?.paymentId.isNullOrEmpty() || appPayLoadParam?.transactionId.isNullOrEmpty()) {
            val cardController = CardController.getInstance()

            val placeOrder = PlaceOrder()
            placeOrder.cartId = CartManager.getCartId()
            placeOrder.creditCards = cardController.arrayCards

            try {
                // The result is delivered on the main executor of the view's context. If the call
                // throws, the retry path in startOperation takes over.
                CartService.getInstance().placeOrder(placeOrder, placeOrderReturn, ContextCompat.getMainExecutor(view.context))
            } catch (e: Exception) {
                Log.e("Error in D.P", "Fail to PlaceOrder first attempt: ${e.message}")
                startOperation(null)
            }

        } else {
            this.order = orderParam
            this.appPayload = appPayLoadParam

            view.setQrCode(appPayLoadParam?.qrCodeBase64Image)
            view.showOperationCode(appPayLoadParam?.code)
            view.countDownTimer(timeRemainingParam)
            view.dismissLoadingDialog()

            checkStatusPayment(appPayLoadParam?.transactionId, appPayLoadParam?.paymentId)
        }
    }

    /**
     * Handles a placed order, or null when placement failed. Each authorization entry overwrites
     * appPayload and both ids, so polling uses the last entry's ids.
     */
    override fun startOperation(order: Order?) {
        if (!order?.paymentAuthorizationAppCollection.isNullOrEmpty()) {
            var transactionId = ""
            var paymentId = ""

            val paymentAuthorizationApp = order!!.paymentAuthorizationAppCollection

            paymentAuthorizationApp.forEach {
                this.appPayload = it.appPayload

                // Missing ids become empty strings rather than null, so the null check in
                // checkStatusPayment still lets polling start.
                transactionId = it.appPayload.transactionId ?: ""
                paymentId = it.appPayload.paymentId ?: ""

                when (paymentType) {
                    // These types show the order and a fixed countdown: 300000 ms (5 minutes) for
                    // 24, 27 and 30, 600000 ms (10 minutes) for 29, and 1800000 ms (30 minutes)
                    // for 32 to 35.
                    24 -> {
                        view.setOrder(order)
                        view.countDownTimer(300000)
                    }
                    27 -> {
                        view.setOrder(order)
                        view.countDownTimer(300000)
                    }
                    29 -> {
                        view.setOrder(order)
                        view.countDownTimer(600000)
                    }
                    30 -> {
                        view.setOrder(order)
                        view.countDownTimer(300000)
                    }
                    33 -> {
                        view.setOrder(order)
                        view.countDownTimer(1800000)
                    }
                    34 -> {
                        view.setOrder(order)
                        view.countDownTimer(1800000)
                    }
                    35 -> {
                        view.setOrder(order)
                        view.countDownTimer(1800000)
                    }
                    32 -> {
                        view.setOrder(order)
                        view.countDownTimer(1800000)
                    }
                    else -> {
                        val appPayLoad = it.appPayload

                        // Any other type shows a QR code and a code, and takes its countdown from
                        // the payload's expiry.
                        view.setQrCode(appPayLoad?.qrCodeBase64Image)
                        view.showOperationCode(appPayLoad?.code)

                        var countDownTime: Long = 1
                        val expiresAt = it.appPayload?.expiresAt

                        if (expiresAt != null) {
                            // The time from now to expiresAt. If expiresAt is missing, that gives
                            // a 1 ms countdown.
                            countDownTime = DateFormatter.Diff(expiresAt, Calendar.getInstance().time).milliseconds
                        }
                        view.countDownTimer(countDownTime)
                    }
                }
            }

            view.dismissLoadingDialog()

            checkStatusPayment(transactionId, paymentId)
        } else if (digitalPaymentCount > 2) {
            view.dismissLoadingDialog()
            view.showOperationError()

            digitalPaymentCount = 0
        } else {
            try {
                val cardController = CardController.getInstance()

                val placeOrder = PlaceOrder()
                placeOrder.cartId = CartManager.getCartId()
                placeOrder.creditCards = cardController.arrayCards

                CartService.getInstance().placeOrder(placeOrder, this.placeOrderReturn, ContextCompat.getMainExecutor(view.context))
            } catch (e: Exception) {
                Log.e("Error in D.P", "Fail PlaceOrder attempt: ${e.message}")
            }

            // Counts up even when placeOrder threw, so such exceptions also use up retries.
            digitalPaymentCount++
        }
    }

    private fun cancelAsyncTask() {
        // Set by checkStatusPayment, whose loop triggers the callback that calls this.
        // cancel(true) asks for the polling thread to be interrupted, which can end its sleep
        // early.
        asyncTask!!.cancel(true)
    }

    override fun checkStatusPayment(transactionId: String?, paymentId: String?) {
        if (transactionId != null && paymentId != null) {
            // Each call starts a new loop and replaces the stored task, so cancelAsyncTask only
            // reaches the latest one.
            asyncTask = doAsync {
                // Atomics because the values are set on the main thread and read on the background
                // thread. firstTime makes the loop run at least once before any remaining time is
                // known.
                val timeRemaining = AtomicLong(0)
                val firstTime = AtomicBoolean(true)
                // Polls the payment status every 10 seconds while more than 30 seconds remain
                while (firstTime.get() || timeRemaining.get() > 30000 && !isSuccessOperation) {
                    // The reply arrives through digitalPaymentStatusReturn, which may set
                    // isSuccessOperation for the next check.
                    CartService.getInstance().returnDigitalPaymentStatus(transactionId, paymentId, digitalPaymentStatusReturn, order?.transparentCheckout?.sellerMerchantName, paymentType, order?.orderId)
                    Log.i("Digital Payment Status", "Final Time: ${timeRemaining.get()}")
                    Thread.sleep(10000)
                    // The update is posted to the main thread, so the next loop check can still
                    // see the previous values. For example, firstTime may still be true and cause
                    // one more request.
                    uiThread {
                        timeRemaining.set(view.remainingTime)
                        firstTime.set(false)
                    }
                }
            }
        }
    }
}
