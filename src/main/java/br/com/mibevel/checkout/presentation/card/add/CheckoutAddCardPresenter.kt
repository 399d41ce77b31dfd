/*
 * Fills and checks the add or edit card form for one payment option. init shows the option's
 * brands and, when cardPosition points into CardController.savedCards, refills the form from that
 * card. Typing the number selects the brand whose pattern matches, and each brand change
 * reconfigures the masks and fields. onSaveChanges checks the input against the selected brand,
 * then replaces the saved card or appends a new one, and reports the card's position in the
 * combined list. init must run first, because the other methods read the lateinit payment.
 */
package br.com.mibevel.checkout.presentation.card.add

import br.com.mibevel.checkout.model.PaymentCardBrandViewModel
import br.com.mibevel.checkout.model.PaymentOptionViewModel
import br.com.mibevel.provider.model.CardController
import br.com.mibevel.provider.model.CreditCard
import br.com.mibevel.utils.ui.helper.Mask

/**
 * A card typed in this checkout, kept in CardController.savedCards; its position is counted after
 * the client's saved cards, as the card list shows them. The brand is chosen or found by the
 * number's start, and sets the masks and the fields asked for.
 */
class CheckoutAddCardPresenter(private val view: CheckoutAddCardContract.View, private val cardController: CardController) :
    CheckoutAddCardContract.Presenter {

    private lateinit var payment: PaymentOptionViewModel
    /**
     * Position in the combined list the view shows: payment.cards first, then
     * cardController.savedCards; -1 is only the value before init.
     */
    private var cardPosition = -1
    /**
     * Brand currently selected; while it is null, onSaveChanges stops with the brand error.
     */
    private var brand: PaymentCardBrandViewModel? = null

    override fun init(payment: PaymentOptionViewModel, cardPosition: Int) {
        // With no brands there is nothing to pick or validate against, so the view closes and
        // payment stays uninitialized.
        if (payment.brands.isEmpty()) {
            view.closeDueToEmptyMethodOptions()
            return
        }
        this.payment = payment
        this.cardPosition = cardPosition
        view.setBrandOptions(payment.brands)
        view.setCardReaderVisibility(false)
        // Converts the combined position to a savedCards index: with 2 option cards, position 3
        // reads savedCards[1]. A position among the option's own cards gives a negative index, and
        // a position past the end gives null, so the form stays empty for a new card.
        val card = cardController.savedCards.getOrNull(cardPosition - payment.cards.size) ?: return
        // The brand is selected before the number is filled, so the number mask is configured
        // before the text is set.
        payment.brands.firstOrNull { it.id == card.brand }?.let { selectBrandOption(it) }
        view.fillCardNumber(card.cardNumber.orEmpty())
        view.fillCardName(card.holderName.orEmpty())
        view.fillCardDocument(card.document.orEmpty())
        view.fillCardValidate(card.dueDate.orEmpty())
        view.fillCardCode(card.cvv.orEmpty())
    }

    override fun onCardNumberChange(number: String) {
        // Patterns are matched against the digits only, so mask separators can't block a match;
        // the first brand in list order that matches wins.
        val digits = Mask.unmask(number)
        payment.brands.firstOrNull { Regex(it.pattern).containsMatchIn(digits) }?.let { selectBrandOption(it) }
    }

    override fun selectBrandOption(option: PaymentCardBrandViewModel) {
        // Skipping a brand that is already selected avoids reconfiguring the view on every
        // keystroke that matches the same brand again.
        if (option == brand) return
        brand = option
        // The view gets the brand's index in payment.brands, or -1 if the option is not in that
        // list.
        view.setSelectedCardBrand(payment.brands.indexOf(option))
        view.configureCardNumberMask(option.numberMask)
        view.configureCardName(option.hasName)
        view.configureCardDocument(option.hasDocument)
        // The code field is always enabled here; a missing codeTitle becomes an empty string.
        view.configureCardCode(true, option.codeMask, option.codeTitle.orEmpty(), option.codeIcon)
        view.configureCardValidate(option.hasValidate)
    }

    override fun onSaveChanges(card: CreditCard) {
        // Checks run in order (brand, number, code), and the first failure shows its error and
        // stops the save.
        val brand = brand ?: return view.showErrorBrandNotSelected()
        val number = Mask.unmask(card.cardNumber.orEmpty())
        // The number must match the brand pattern and have exactly as many digits as numberMask
        // has '#' slots; a mask "#### #### #### ####" needs 16 digits.
        if (!Regex(brand.pattern).containsMatchIn(number) || number.length != brand.numberMask.count { it == '#' }) {
            return view.showErrorInvalidCardNumberForSelectedBrand()
        }
        // The same slot count applies to the security code: a codeMask "###" needs a 3-character
        // cvv, and a missing cvv counts as empty.
        if (card.cvv.orEmpty().length != brand.codeMask.count { it == '#' }) return view.showErrorInvalidCardCodeForSelectedBrand()
        card.brand = brand.id
        card.cardNumber = number
        val index = cardPosition - payment.cards.size
        val saved = cardController.savedCards
        // An index inside savedCards means an edit: updateDoubleCreditCards receives the new card
        // and the old one before the old one is replaced, and the position stays the same.
        if (index in saved.indices) {
            cardController.updateDoubleCreditCards(card, saved[index])
            saved[index] = card
            view.onSaveCardSuccess(cardPosition)
        } else {
            // Otherwise the card is appended after all option cards and the earlier saved ones: 2
            // option cards and 1 saved card give position 2 + 2 - 1 = 3.
            saved.add(card)
            view.onSaveCardSuccess(payment.cards.size + saved.size - 1)
        }
    }
}
