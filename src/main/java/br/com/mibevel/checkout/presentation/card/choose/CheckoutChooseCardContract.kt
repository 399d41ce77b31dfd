/*
 * Splits the card choice screen into a View and a Presenter. The View draws the card pager, the
 * security code field, the installments and the price footer. The Presenter holds the card list,
 * the selection and the installment. The view forwards taps (select, add, edit, remove,
 * installments, apply) to the Presenter, which answers through the View methods.
 */
package br.com.mibevel.checkout.presentation.card.choose

import br.com.mibevel.checkout.model.PaymentCardOptionViewModel
import br.com.mibevel.checkout.model.PaymentMethodViewModel
import br.com.mibevel.checkout.model.PaymentOptionViewModel
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.Installment

interface CheckoutChooseCardContract {

    interface View {
        fun startAddCard(option: PaymentOptionViewModel, cardPosition: Int)
        fun startEditCard(option: PaymentOptionViewModel, paymentCardOptionViewModel: PaymentCardOptionViewModel, cardPosition: Int)
        fun closeDueToNotHavingCardOption()
        /**
         * selected is the index in cards to show as the current card.
         */
        fun showCardList(cards: List<PaymentCardOptionViewModel>, selected: Int)
        fun configureCardCode(enabled: Boolean, mask: String, title: String?, icon: Boolean)
        fun fillCardCode(s: String?)
        fun setFooterPrice(cart: Cart)
        fun openInstallmentOptions(options: List<Installment>, selected: Int)
        fun showRequireInstallmentSelection()
        /**
         * position is the CardController slot the card went to; selectedInstallment may be null
         * when installment choice is disabled.
         */
        fun onFinishApplySelectedCard(position: Int, method: PaymentMethodViewModel, selectedInstallment: Installment?)
        fun showCreditCardDialogSuccess()
        fun showCreditCardDialogError()
        fun showSelectedInstallment(selectedInstallment: Installment?)
        fun setInstallmentOptionsVisibility(visible: Boolean)
    }

    interface Presenter {
        fun init(option: PaymentOptionViewModel, cardPosition: Int, disableInstallmentSelection: Boolean)
        fun selectCard(position: Int)
        fun openAddCard()
        fun openEditCard(position: Int)
        fun openRemoveCard(position: Int)
        /**
         * position is the card's index in the combined list from the add screen; a negative value
         * means nothing was saved.
         */
        fun onStartAddCardResult(position: Int)
        fun openInstallmentOptions()
        fun selectInstallment(installment: Installment)
        /**
         * code is the typed security code; null keeps the card's stored cvv.
         */
        fun applySelectedCard(code: String?)
    }
}
