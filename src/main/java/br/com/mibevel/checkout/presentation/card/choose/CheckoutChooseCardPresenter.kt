/*
 * Builds the combined card list from the option's cards and CardController.savedCards, preselects
 * the card already in slot cardPosition, and tracks the selected index and installment. Selecting
 * a card resets the installment and sets up the code field from the card's brand.
 * applySelectedCard writes the code and installment count into that card and stores it in the
 * slot. A local card is removed only from savedCards, while an account card is removed through
 * CartService and the cart is fetched again.
 */
package br.com.mibevel.checkout.presentation.card.choose

import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.cartpresenter.CartCallback
import br.com.mibevel.cartpresenter.CartService
import br.com.mibevel.checkout.model.PaymentCardOptionViewModel
import br.com.mibevel.checkout.model.PaymentMethodViewModel
import br.com.mibevel.checkout.model.PaymentOptionViewModel
import br.com.mibevel.provider.model.CardController
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.Installment
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.RequestCardRemove
import br.com.mibevel.provider.utils.ServiceObserver

/**
 * The cards to pay with: the client's saved ones, then those typed in this checkout
 * (CardController.savedCards). The card applied goes to the CardController's slot cardPosition,
 * with its code and installments.
 */
class CheckoutChooseCardPresenter(private val view: CheckoutChooseCardContract.View, private val cardController: CardController) :
    CheckoutChooseCardContract.Presenter {

    private lateinit var option: PaymentOptionViewModel
    /**
     * CardController slot that the applied card goes to.
     */
    private var cardPosition = 0
    private var disableInstallmentSelection = false
    private var cards = listOf<PaymentCardOptionViewModel>()
    /**
     * Index into cards; -1 until a card is selected.
     */
    private var selected = -1
    /**
     * Cleared on every card change, so an installment never carries over to another card.
     */
    private var installment: Installment? = null

    override fun init(option: PaymentOptionViewModel, cardPosition: Int, disableInstallmentSelection: Boolean) {
        if (option.brands.isEmpty()) {
            view.closeDueToNotHavingCardOption()
            return
        }
        this.option = option
        this.cardPosition = cardPosition
        this.disableInstallmentSelection = disableInstallmentSelection
        view.setInstallmentOptionsVisibility(!disableInstallmentSelection)
        CartRepository.getInstance().cart?.let { view.setFooterPrice(it) }
        val current = cardController.getCard(cardPosition)
        // The current card is matched by identity, or by an equal non-null accountId; no match
        // gives -1, which showCards turns into 0.
        showCards(loadCards().indexOfFirst { it.card === current || (current?.accountId != null && it.card.accountId == current.accountId) })
    }

    private fun loadCards(): List<PaymentCardOptionViewModel> {
        // The option's cards come first, so savedCards index i sits at option.cards.size + i; each
        // local card's brand is looked up by id and may be null.
        cards = option.cards + cardController.savedCards.map { card -> PaymentCardOptionViewModel(card, option.brands.firstOrNull { it.id == card.brand }) }
        return cards
    }

    private fun showCards(selected: Int) {
        // Out-of-range selections, including -1, fall back to the first card; with an empty list,
        // selectCard then does nothing.
        val position = if (selected in cards.indices) selected else 0
        view.showCardList(cards, position)
        selectCard(position)
    }

    override fun selectCard(position: Int) {
        val card = cards.getOrNull(position) ?: return
        selected = position
        val brand = card.brand
        // Without a brand, the code field is disabled with a "###" mask and no icon.
        view.configureCardCode(brand != null, brand?.codeMask ?: "###", brand?.codeTitle, brand?.codeIcon ?: false)
        // Only local cards prefill their stored cvv; account cards get null.
        view.fillCardCode(if (card.card.accountId == null) card.card.cvv else null)
        installment = null
        view.showSelectedInstallment(null)
    }

    override fun openAddCard() {
        view.startAddCard(option, cardPosition)
    }

    override fun openEditCard(position: Int) {
        view.startEditCard(option, cards[position], position)
    }

    override fun openRemoveCard(position: Int) {
        val card = cards[position].card
        if (card.accountId == null) {
            // A local card is only dropped from savedCards, and no request is sent.
            cardController.savedCards.remove(card)
            view.showCreditCardDialogSuccess()
            return
        }
        CartService.getInstance().removeCreditCard(RequestCardRemove(CartRepository.getInstance().cartId, card.accountId), object : CartCallback.RemoveCreditCardReturn {
            override fun returnSuccess() {
                // The cart is fetched again and the result is ignored; success is shown without
                // waiting for it.
                CartRepository.getInstance().forceGetCart(object : ServiceObserver<Cart>(Cart::class.java) {
                    override fun onSuccess(result: Cart) {}

                    override fun onError(error: MibevelError) {}
                })
                view.showCreditCardDialogSuccess()
            }

            override fun returnError(error: MibevelError) {
                view.showCreditCardDialogError()
            }
        })
    }

    override fun onStartAddCardResult(position: Int) {
        // A negative position means the add screen saved nothing.
        if (position < 0) return
        // The list is rebuilt so that the added or edited card is present at the returned
        // position.
        loadCards()
        showCards(position)
    }

    override fun openInstallmentOptions() {
        if (option.installments.isEmpty()) {
            view.showRequireInstallmentSelection()
        } else {
            // indexOf gives -1 when no installment is chosen, so nothing is checked.
            view.openInstallmentOptions(option.installments, option.installments.indexOf(installment))
        }
    }

    override fun selectInstallment(installment: Installment) {
        this.installment = installment
        view.showSelectedInstallment(installment)
    }

    override fun applySelectedCard(code: String?) {
        val card = cards.getOrNull(selected)?.card ?: return
        val installment = installment
        // An installment is required unless the screen was opened with installment selection
        // disabled.
        if (!disableInstallmentSelection && installment == null) {
            view.showRequireInstallmentSelection()
            return
        }
        // The card object is changed in place, so a local card's new values also show in
        // savedCards.
        if (code != null) card.cvv = code
        if (installment != null) card.installments = installment.count
        cardController.setCard(cardPosition, card)
        view.onFinishApplySelectedCard(cardPosition, PaymentMethodViewModel(option.id, option.name, option.type, card), installment)
    }
}
