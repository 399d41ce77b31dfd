/*
 * Splits the cart total between CardController slots 0 and 1, takes an installment for each, then
 * sends both cards as one payment request. Prices and installments live in two-element arrays
 * indexed by slot. Setting either price recomputes the other and clears both installments, because
 * installment values depend on the price. onApplyClick checks slot 0, then slot 1 (card, price,
 * installment) and stops at the first gap; on success it saves the returned cart before telling
 * the view.
 */
package br.com.mibevel.checkout.presentation.card.select.two

import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.cartpresenter.CartCallback
import br.com.mibevel.cartpresenter.CartService
import br.com.mibevel.checkout.model.PaymentCardOptionViewModel
import br.com.mibevel.checkout.model.PaymentOptionViewModel
import br.com.mibevel.provider.model.CardController
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.Installment
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.PaymentRequest
import br.com.mibevel.utils.ui.extensions.toCurrency
import kotlin.math.roundToInt

/**
 * The cart's total over the CardController's two cards: the price given to one card leaves the
 * rest to the other; each card's installments are the option's counts over its own price.
 */
class CheckoutSelectTwoCardsPresenter(private val view: CheckoutSelectTwoCardsContract.View, private val cardController: CardController) :
    CheckoutSelectTwoCardsContract.Presenter {

    private var option: PaymentOptionViewModel? = null
    private val prices = arrayOfNulls<Float>(2)
    private val installments = arrayOfNulls<Installment>(2)
    /**
     * Read from the cart on every use; without a cart it is 0, so every price fails the check in
     * changeCardPrice.
     */
    private val total: Float
        get() = CartRepository.getInstance().cart?.total ?: 0f

    override fun init(option: PaymentOptionViewModel?) {
        this.option = option
        CartRepository.getInstance().cart?.let { view.setFooterInformation(it) }
        // Reuses onChangeCard to draw both slots the first time.
        onChangeCard()
    }

    override fun onChangeCard() {
        for (position in 0..1) {
            val card = cardController.getCard(position)
            // The brand is looked up by id in the option; a missing option or brand gives a null
            // brand.
            val option = card?.let { PaymentCardOptionViewModel(it, option?.brands?.firstOrNull { brand -> brand.id == it.brand }) }
            // The price hint is always zero formatted as currency.
            if (position == 0) view.setFirstCard(option, 0f.toCurrency()) else view.setSecondCard(option, 0f.toCurrency())
            showPrice(position)
        }
    }

    private fun showPrice(position: Int) {
        // The price field shows only when the slot has a card, and the installment only when the
        // slot also has a price.
        val hasCard = cardController.getCard(position) != null
        val price = prices[position]
        if (position == 0) {
            view.setFirstCardPriceVisibility(hasCard)
            // A null price leaves the field's current text as it is.
            price?.let { view.setFirstCardPrice(it) }
            view.setFirstCardInstallment(installments[0])
            view.setFirstCardInstallmentVisibility(hasCard && price != null)
        } else {
            view.setSecondCardPriceVisibility(hasCard)
            price?.let { view.setSecondCardPrice(it) }
            view.setSecondCardInstallment(installments[1])
            view.setSecondCardInstallmentVisibility(hasCard && price != null)
        }
    }

    override fun changeCardPrice(cardPosition: Int, price: Float) {
        // The price must be above zero and below the total, so the other card always gets a
        // positive rest.
        if (price <= 0f) return view.showErrorCardPriceCanNotBeEqualToZero()
        if (price >= total) return view.showErrorCardPriceCanNotBeGreaterOrEqualTotalValue()
        prices[cardPosition] = price
        // The rest is rounded to cents: total 100 and price 33.333 give 66.667, then 6666.7,
        // rounded to 6667, so 66.67. The typed price itself is not rounded.
        prices[1 - cardPosition] = ((total - price) * 100).roundToInt() / 100f
        // Both installments are cleared because their values came from the old prices.
        installments.fill(null)
        showPrice(0)
        showPrice(1)
        view.onFinishChangePrice()
    }

    override fun openInstallmentOptions(cardPosition: Int) {
        // No installment list is shown until this slot has a price.
        val price = prices[cardPosition] ?: return
        val options = option?.installments.orEmpty().map { installment ->
            Installment().apply {
                count = installment.count
                // Each option keeps its count and gets a value for this card's price: price 100
                // over 3 gives 3333.33 cents, rounded to 3333, so 33.33.
                value = (price / installment.count * 100).roundToInt() / 100f
            }
        }
        if (options.isEmpty()) return view.showRequireInstallmentSelection(cardPosition)
        // The earlier pick is found by count, because these Installment objects are new on every
        // call; no match gives -1.
        view.openInstallmentOptions(cardPosition, options, options.indexOfFirst { it.count == installments[cardPosition]?.count })
    }

    override fun selectInstallment(cardPosition: Int, position: Int, installment: Installment?) {
        installments[cardPosition] = installment
        if (cardPosition == 0) view.setFirstCardInstallment(installment) else view.setSecondCardInstallment(installment)
    }

    override fun onApplyClick() {
        val first = cardController.getCard(0) ?: return view.showErrorRequireFirstCard()
        val firstPrice = prices[0] ?: return view.showErrorRequireFirstCardPrice()
        val firstInstallment = installments[0] ?: return view.showErrorRequireFirstCardInstallment()
        val second = cardController.getCard(1) ?: return view.showErrorRequireSecondCard()
        val secondPrice = prices[1] ?: return view.showErrorRequireSecondCardPrice()
        val secondInstallment = installments[1] ?: return view.showErrorRequireSecondCardInstallment()
        val option = option ?: return
        // The prices and counts are written into the card objects held by CardController before
        // the request is sent.
        first.value = firstPrice
        first.installments = firstInstallment.count
        second.value = secondPrice
        second.installments = secondInstallment.count
        view.showLoadingDialog()
        // Both cards go in one request under the option's id.
        CartService.getInstance().setPayment(PaymentRequest(CartRepository.getInstance().cartId, option.id, listOf(first, second)), object : CartCallback.CartReturn {
            override fun returnSuccess(result: Cart) {
                CartRepository.getInstance().saveCart(result)
                view.dismissLoadingDialog()
                view.onFinishApplySuccess()
            }

            override fun returnError(error: MibevelError) {
                view.dismissLoadingDialog()
                view.showError(error)
            }
        })
    }
}
