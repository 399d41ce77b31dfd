package br.com.mibevel.checkout.manager

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import br.com.mibevel.base.R
import br.com.mibevel.checkout.model.PaymentCardOptionViewModel
import br.com.mibevel.checkout.model.PaymentOptionViewModel
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.PaymentMethod
import br.com.mibevel.service.MibevelApplication

/**
 * The payment the cart holds: its first payment method is the one chosen; a second one is paid by
 * the special gift card. The card brands are drawn in their colours (credit_card_brand_colors).
 */
class CheckoutPaymentManager private constructor() {

    fun getSelectedPaymentOption(cart: Cart?): PaymentOptionViewModel? =
        cart?.payment?.paymentMethods?.getOrNull(0)?.let { option(it) }

    fun getSelectedPaymentOptionBySpecialGiftCard(cart: Cart?): PaymentOptionViewModel? =
        cart?.payment?.paymentMethods?.getOrNull(1)?.let { option(it) }

    /** The ways the cart can be paid. */
    fun getPaymentOptions(cart: Cart?): List<PaymentOptionViewModel> =
        cart?.payment?.availablePaymentMethods.orEmpty().map { option(it) }

    /** A white disc ringed in the brand's colour. */
    fun getBrandCardIcon(brand: Int): Drawable? = GradientDrawable().apply {
        shape = GradientDrawable.OVAL
        setColor(Color.WHITE)
        setStroke(6, color(brand))
    }

    fun getBrandCardBackground(brand: Int): Drawable? = GradientDrawable().apply { setColor(color(brand)) }

    private fun color(brand: Int): Int {
        val colors = MibevelApplication.getInstance().resources.getIntArray(R.array.credit_card_brand_colors)
        return colors[if (brand in colors.indices) brand else 0]
    }

    private fun option(method: PaymentMethod): PaymentOptionViewModel {
        val brands = method.brands.orEmpty()
        val cards = method.creditCards.orEmpty().map { card -> PaymentCardOptionViewModel(card, brands.firstOrNull { it.id == card.brand }) }
        return PaymentOptionViewModel(method.id, method.name, method.type, cards, brands, method.installments.orEmpty(), method.balance)
    }

    companion object {
        const val CREDIT_CARD = 1
        const val TWO_CARDS = 3
        const val CUSTOMER_CREDIT = 4
        private val instance = CheckoutPaymentManager()

        @JvmStatic
        fun getInstance(): CheckoutPaymentManager = instance
    }
}
