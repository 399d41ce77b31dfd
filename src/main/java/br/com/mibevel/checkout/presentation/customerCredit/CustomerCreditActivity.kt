/*
 * Shows either a payment option's name and balance or a gift card's provider and value, read from
 * JSON extras. Only the option path shows the use button. That button sends a payment request with
 * the option id and no cards, and on success saves the returned cart and finishes with RESULT_OK.
 * On error the screen shows the error and stays open.
 */
package br.com.mibevel.checkout.presentation.customerCredit

import android.os.Bundle
import android.view.View
import android.widget.TextView
import br.com.mibevel.base.R
import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.cartpresenter.CartCallback
import br.com.mibevel.cartpresenter.CartService
import br.com.mibevel.checkout.model.PaymentOptionViewModel
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.GiftCard
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.PaymentRequest
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.extensions.toCurrency
import com.google.gson.Gson

/**
 * The client's credit (extra "Payment_Option", the option with the balance) or special gift card
 * (extra "ExtraSpecialGiftCard"): its name and value; the credit can pay the order (RESULT_OK once
 * the cart holds it).
 */
class CustomerCreditActivity : MibevelBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_credit)
        setTitle(R.string.title_customer_credit)
        setDisplayHomeAsUpEnabled(true)
        // Each extra is parsed only when present; both may be absent.
        val option = intent.getStringExtra("Payment_Option")?.let { Gson().fromJson(it, PaymentOptionViewModel::class.java) }
        val giftCard = intent.getStringExtra("ExtraSpecialGiftCard")?.let { Gson().fromJson(it, GiftCard::class.java) }
        // The option takes precedence over the gift card; with neither, the name is null.
        findViewById<TextView>(R.id.customer_credit_name).text = option?.name ?: giftCard?.provider
        // With no option or a null balance, the gift card value is used: a value of 25 shows as 25
        // in currency. With neither, 0 is shown.
        findViewById<TextView>(R.id.customer_credit_value).text = (option?.balance ?: giftCard?.value ?: 0f).toCurrency()
        val use = findViewById<View>(R.id.customer_credit_use)
        // Without an option the button is hidden, so a gift card can only be viewed.
        if (option == null) use.visibility = View.GONE else use.setOnClickListener { pay(option) }
    }

    private fun pay(option: PaymentOptionViewModel) {
        showLoadingDialog()
        // The request carries no cards, only the cart id and the option id.
        CartService.getInstance().setPayment(PaymentRequest(CartRepository.getInstance().cartId, option.id, null), object : CartCallback.CartReturn {
            override fun returnSuccess(result: Cart) {
                // The returned cart is stored before the screen finishes, so the caller reads the
                // updated payment.
                CartRepository.getInstance().saveCart(result)
                dismissLoadingDialog()
                setResult(RESULT_OK)
                finish()
            }

            override fun returnError(error: MibevelError) {
                dismissLoadingDialog()
                showError(error)
            }
        })
    }
}
