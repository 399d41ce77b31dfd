/*
 * Declares the view and presenter contract for a screen that splits a payment across two cards,
 * each with its own card, installment and price. The presenter receives the payment option through
 * init, then reacts to price edits, installment picks, card changes and the apply click. The view
 * mirrors that state through paired first-card and second-card setters and reports each failed
 * check through its own error call.
 */
package br.com.mibevel.checkout.presentation.card.select.two

import br.com.mibevel.checkout.model.PaymentCardOptionViewModel
import br.com.mibevel.checkout.model.PaymentOptionViewModel
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.Installment
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface

interface CheckoutSelectTwoCardsContract {

    interface View : LoadingDialogInterface, ErrorHandlerInterface {

        fun setFirstCard(paymentCard: PaymentCardOptionViewModel?, maskPrice: String)
        fun setFirstCardInstallment(installment: Installment?)
        fun setFirstCardInstallmentVisibility(visible: Boolean)
        fun setFirstCardPrice(price: Float)
        fun setFirstCardPriceVisibility(visible: Boolean)

        fun setSecondCard(paymentCard: PaymentCardOptionViewModel?, maskPrice: String)
        fun setSecondCardInstallment(installment: Installment?)
        fun setSecondCardInstallmentVisibility(visible: Boolean)
        fun setSecondCardPrice(price: Float)
        fun setSecondCardPriceVisibility(visible: Boolean)

        fun setFooterInformation(cart: Cart)

        /**
         * Checks that can fail: a card price of zero, a card price at or above the total, and each
         * missing card, installment or price.
         */
        fun showErrorCardPriceCanNotBeEqualToZero()
        fun showErrorCardPriceCanNotBeGreaterOrEqualTotalValue()
        fun showErrorRequireFirstCard()
        fun showErrorRequireFirstCardInstallment()
        fun showErrorRequireFirstCardPrice()
        fun showErrorRequireSecondCard()
        fun showErrorRequireSecondCardInstallment()
        fun showErrorRequireSecondCardPrice()

        fun showRequireInstallmentSelection(cardPosition: Int)

        /**
         * Hands the view one card's installment list, whose entries may be null, together with the
         * index to show as selected.
         */
        fun openInstallmentOptions(cardPosition: Int, options: List<Installment?>, selected: Int)

        fun onFinishChangePrice()
        fun onFinishApplySuccess()
    }

    interface Presenter {

        fun init(option: PaymentOptionViewModel?)
        fun changeCardPrice(cardPosition: Int, price: Float)

        fun openInstallmentOptions(cardPosition: Int)
        fun selectInstallment(cardPosition: Int, position: Int, installment: Installment?)

        fun onChangeCard()

        fun onApplyClick()
    }
}
