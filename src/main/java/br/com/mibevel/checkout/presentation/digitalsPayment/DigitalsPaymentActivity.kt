/*
 * Shows a digital payment: a QR code image decoded from Base64, the operation code or order number
 * with a copy button, and a countdown of the time left. The payment type from the intent goes to
 * the presenter's init, which then calls back the View methods. remainingTime is part of the View
 * contract and follows the timer. A success opens the order screen and closes this one with
 * RESULT_OK; either failure shows a dialog whose OK button closes the screen.
 */
package br.com.mibevel.checkout.presentation.digitalsPayment

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Base64
import android.widget.ImageView
import android.widget.TextView

import br.com.mibevel.base.PlaceOrderViewActivity
import br.com.mibevel.base.R
import br.com.mibevel.provider.model.Order
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.dialog.MibevelDialog
import br.com.mibevel.utils.ui.extensions.putJsonExtra

/**
 * Payment by Pix or another digital wallet (extra TYPE_PAYMENT), the View of
 * DigitalsPaymentContract: the QR code or the order, the code to copy and the time left to pay.
 */
class DigitalsPaymentActivity : MibevelBaseActivity(), DigitalsPaymentContract.View {

    private val presenter: DigitalsPaymentContract.Presenter = DigitalsPaymentPresenter(this)
    private val qrCode by lazy { findViewById<ImageView>(R.id.digitals_payment_qr_code) }
    private val code by lazy { findViewById<TextView>(R.id.digitals_payment_code) }
    private val countdown by lazy { findViewById<TextView>(R.id.digitals_payment_countdown) }
    private var timer: CountDownTimer? = null

    public override fun getContext(): Context = this

    /**
     * Milliseconds left; set by countDownTimer and on every tick, and 0 when the timer finishes.
     */
    override var remainingTime: Long = 0
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_digitals_payment)
        setTitle(R.string.title_digitals_payment)
        findViewById<TextView>(R.id.digitals_payment_copy).setOnClickListener {
            (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText(null, code.text))
        }
        // A missing TYPE_PAYMENT extra arrives as -1.
        presenter.init(null, 0, null, intent.getIntExtra("TYPE_PAYMENT", -1))
    }

    override fun onDestroy() {
        // The timer is cancelled so that its ticks stop updating views once the activity is gone.
        timer?.cancel()
        super.onDestroy()
    }

    override fun setQrCode(base64Image: String?) {
        val bytes = Base64.decode(base64Image.orEmpty(), Base64.DEFAULT)
        qrCode.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.size))
    }

    override fun showOperationCode(code: String?) {
        this.code.text = code
    }

    override fun countDownTimer(milliseconds: Long) {
        // Any running timer is cancelled first, so only one timer updates the countdown.
        timer?.cancel()
        remainingTime = milliseconds
        // The full time is shown at once, before the first tick.
        showRemainingTime()
        // Ticks every second; onFinish sets 0, so the label ends at zero.
        timer = object : CountDownTimer(milliseconds, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                remainingTime = millisUntilFinished
                showRemainingTime()
            }

            override fun onFinish() {
                remainingTime = 0
                showRemainingTime()
            }
        }.start()
    }

    override fun setOrder(order: Order) {
        // The code view is reused to show the order number.
        code.text = getString(R.string.place_order_number, order.orderId)
    }

    override fun showOperationSucceeded(order: Order?) {
        // The order screen opens before this one finishes with RESULT_OK.
        startActivity(Intent(this, PlaceOrderViewActivity::class.java).putJsonExtra(PlaceOrderViewActivity.ORDER, order))
        setResult(RESULT_OK)
        finish()
    }

    override fun showOperationFailed() {
        showFailure(R.string.error_digitals_payment_failed)
    }

    override fun showOperationError() {
        showFailure(R.string.error_digitals_payment_not_created)
    }

    private fun showFailure(message: Int) {
        MibevelDialog(this, MibevelDialog.Type.ERROR).apply {
            setTitle(R.string.title_oops)
            setDescription(message)
            setOnOkClickListener { finish() }
        }.show()
    }

    private fun showRemainingTime() {
        val seconds = remainingTime / 1000
        // Whole seconds are split into minutes and seconds: 125500 ms gives 125 s, shown as 2 and
        // 5.
        countdown.text = getString(R.string.label_digitals_payment_time_left, seconds / 60, seconds % 60)
    }
}
