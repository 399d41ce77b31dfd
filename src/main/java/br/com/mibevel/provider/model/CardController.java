/*
 * Keeps process-wide card state in one lazily created instance. It holds up to two chosen credit
 * cards, in slot 0 and slot 1, plus a list of saved cards. Slots are read and written by index or
 * through the per-slot accessors. clear empties both slots and the saved list together.
 */
package br.com.mibevel.provider.model;

import java.util.ArrayList;
import java.util.List;

public class CardController {

    private static CardController cardController;
    public final ArrayList<CreditCard> savedCards = new ArrayList<>();
    private CreditCard creditCard1;
    private CreditCard creditCard2;

    public static CardController getInstance() {
        if (cardController == null)
            cardController = new CardController();
        return cardController;
    }

    /**
     * Only indexes 0 and 1 map to slots; any other index returns null, and setCard ignores it.
     */
    public CreditCard getCard(int index) {
        if (index == 0)
            return creditCard1;
        else if (index == 1)
            return creditCard2;
        else
            return null;
    }

    public void setCard(int index, CreditCard creditCard) {
        if (index == 0)
            creditCard1 = creditCard;
        else if (index == 1)
            creditCard2 = creditCard;
    }

    public void clear() {
        creditCard1 = null;
        creditCard2 = null;
        savedCards.clear();
    }

    /**
     * Matches by reference, so a slot changes only if it holds the very object passed as
     * creditCardSelect. If the same object sits in both slots, both are replaced.
     */
    public void updateDoubleCreditCards(CreditCard savedCreditCard, CreditCard creditCardSelect) {

        if (creditCard1 == creditCardSelect) {
            creditCard1 = savedCreditCard;
        }

        if (creditCard2 == creditCardSelect) {
            creditCard2 = savedCreditCard;
        }
    }

    public CreditCard getCreditCard1() {
        return creditCard1;
    }

    public void setCreditCard1(CreditCard creditCard1) {
        this.creditCard1 = creditCard1;
    }

    public CreditCard getCreditCard2() {
        return creditCard2;
    }

    public void setCreditCard2(CreditCard creditCard2) {
        this.creditCard2 = creditCard2;
    }

    /**
     * Lists slot 0, then slot 1, skipping empty slots. When both slots are empty it returns null,
     * not an empty list.
     */
    public List<CreditCard> getArrayCards() {
        List<CreditCard> arrayCreditCards = new ArrayList<>();

        if (creditCard1 != null)
            arrayCreditCards.add(creditCard1);

        if (creditCard2 != null)
            arrayCreditCards.add(creditCard2);

        if (arrayCreditCards.size() == 0)
            return null;

        return arrayCreditCards;
    }


}
