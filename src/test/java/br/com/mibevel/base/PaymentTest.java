/*
 * Robolectric tests of the checkout's payment step, each starting from a cart readied by
 * CheckoutTest.readyCart and CheckoutActivity opened at step 2. A test taps a payment option,
 * drives the screen it starts (a saved or new card, two cards, or the client's credit) and passes
 * its result to paidWith, which returns it to the checkout, checks the review's summary line and
 * waits for placing the order to start PlaceOrderViewActivity. Chosen cards are read back from
 * CardController's shared instance, which tearDown clears along with stopping the app.
 */
package br.com.mibevel.base;

import static br.com.mibevel.AppDriver.find;
import static br.com.mibevel.AppDriver.launch;
import static br.com.mibevel.AppDriver.nextStarted;
import static br.com.mibevel.AppDriver.returnResult;
import static br.com.mibevel.AppDriver.tap;
import static br.com.mibevel.AppDriver.texts;
import static br.com.mibevel.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import br.com.mibevel.AppDriver;
import br.com.mibevel.cart.manager.CartRepository;
import br.com.mibevel.checkout.presentation.card.add.CheckoutAddCardActivity;
import br.com.mibevel.checkout.presentation.card.choose.CheckoutChooseCardActivity;
import br.com.mibevel.checkout.presentation.card.select.two.CheckoutSelectTwoCardsActivity;
import br.com.mibevel.checkout.presentation.customerCredit.CustomerCreditActivity;
import br.com.mibevel.provider.model.CardController;
import br.com.mibevel.provider.model.CreditCard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    private Activity checkout;

    /** Maria's cart of a beer, sent to her first address with the normal freight; the checkout at its payment step. */
    @Before
    public void setUp() throws Exception {
        AppDriver.start(data -> { });
        CheckoutTest.readyCart(Collections.singletonList("1-normal"), "1001/1001-1");
        // Step 2 is the payment step; setUp waits until its two-cards option is on screen, so
        // every test can tap an option at once.
        checkout = launch(new Intent(RuntimeEnvironment.getApplication(), CheckoutActivity.class).putExtra(CheckoutActivity.CHECKOUT_STEP, 2));
        waitFor("the payment step", () -> find(step(), "Dois cartões") != null);
    }

    @After
    public void tearDown() {
        AppDriver.stop();
        // CardController is reached through getInstance and keeps the cards chosen in a test;
        // clearing it keeps them out of the next test's getCard(0).
        CardController.getInstance().clear();
    }

    private View step() {
        return checkout.findViewById(R.id.checkout_container);
    }

    /** The installment of that index, chosen in the list that the tap opens. */
    private static void chooseInstallment(View box, int index) {
        box.performClick();
        // The installment list is the latest AlertDialog; clickOnItem picks by position, and the
        // review shows position plus one installments, e.g. index 2 as 3x.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
    }

    /** The payment that the cart holds once the screen started returns; the review, once next is tapped, shows the detail given; the order placed. */
    private void paidWith(Activity screen, Intent started, String payment, String detail) throws InterruptedException {
        returnResult(screen, checkout, started);
        // The payment name is polled until it matches, which shows the returned result was applied
        // before next is tapped.
        waitFor(payment, () -> payment.equals(((TextView) step().findViewById(R.id.checkout_payment_name)).getText().toString()));
        tap(step(), "Próximo");
        waitFor("the review", () -> find(step(), "Finalizar pedido") != null);
        assertTrue(texts(step()).contains(detail));
        tap(step(), "Finalizar pedido");
        // Each poll idles the main looper 100 ms so posted work runs, then takes the next started
        // intent; getNextStartedActivity removes what it returns, so intents before the order
        // screen are passed over, and one with no component counts as no match.
        waitFor("the order", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next != null && PlaceOrderViewActivity.class.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName());
        });
    }

    private void chooseCard(Activity choose, Intent started, String code, int installment) throws InterruptedException {
        ((EditText) choose.findViewById(R.id.choose_card_code)).setText(code);
        // A negative installment skips the list, as in the two-card flow, where the box is hidden
        // and installments are chosen on the two-card screen.
        if (installment >= 0) chooseInstallment(choose.findViewById(R.id.choose_card_installment_box), installment);
        choose.findViewById(R.id.choose_card_apply).performClick();
        // RESULT_OK shows the choice passed the screen's checks; the caller still hands the result
        // back through returnResult.
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
    }

    @Test
    public void aSavedCardPaysInThreeInstallmentsOnceItsCodeIsGiven() throws Exception {
        tap(step(), "Cartão de crédito");
        Intent started = nextStarted(CheckoutChooseCardActivity.class);
        Activity choose = launch(started);
        EditText code = choose.findViewById(R.id.choose_card_code);
        View apply = choose.findViewById(R.id.choose_card_apply);
        apply.performClick();
        // The code is checked in steps: empty asks for it, two digits are refused, and three
        // digits pass on to the missing-installments dialog, dismissed before choosing properly.
        assertEquals("Informe o código de segurança", code.getError().toString());
        code.setText("12");
        apply.performClick();
        assertEquals("Código de segurança inválido", code.getError().toString());
        code.setText("123");
        apply.performClick();
        assertEquals("Escolha o número de parcelas", CheckoutTest.dialogText());
        ShadowDialog.getLatestDialog().dismiss();

        chooseCard(choose, started, "123", 2);
        // The choice is held in CardController at index 0, with the saved card's account id and
        // the typed code.
        CreditCard card = CardController.getInstance().getCard(0);
        assertEquals("acc-1", card.getAccountId());
        assertEquals("123", card.getCVV());
        paidWith(choose, started, "Cartão de crédito", "•••• 1111 · 3x");
    }

    @Test
    public void aRemovedSavedCardIsNoLongerOffered() throws Exception {
        tap(step(), "Cartão de crédito");
        Activity choose = launch(nextStarted(CheckoutChooseCardActivity.class));
        // The delete icon is looked up inside the card list, so it is the shown card's; after the
        // confirm dialog the screen closes, and the cart's second payment method, index 1, is
        // polled until it lists one card.
        choose.findViewById(R.id.choose_card_list).findViewById(R.id.credit_card_view_delete_icon).performClick();
        AppDriver.confirmDialog();
        assertTrue(choose.isFinishing());
        waitFor("the cart", () -> CartRepository.getInstance().getCart().getPayment().getAvailablePaymentMethods().get(1).getCreditCards().size() == 1);
        tap(step(), "Cartão de crédito");
        ViewPager cards = launch(nextStarted(CheckoutChooseCardActivity.class)).findViewById(R.id.choose_card_list);
        // Reopened, the list holds only the remaining card, the one ending 4444.
        assertEquals(1, cards.getAdapter().getCount());
        assertTrue(texts(cards).contains("4444"));
    }

    @Test
    public void aNewCardIsCheckedByItsBrandThenChosen() throws Exception {
        tap(step(), "Cartão de crédito");
        Intent started = nextStarted(CheckoutChooseCardActivity.class);
        Activity choose = launch(started);
        Menu menu = ((Toolbar) choose.findViewById(R.id.toolbar)).getMenu();
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        Intent adding = nextStarted(CheckoutAddCardActivity.class);
        Activity add = launch(adding);
        View document = add.findViewById(R.id.add_card_document);

        AppDriver.type(add, R.id.add_card_number, "4111111111111111");
        // Typing a number checks the brand it belongs to and shows its groups in the preview;
        // picking another brand by hand makes the document field appear.
        waitFor("the brand", () -> ((android.widget.RadioButton) find(add.findViewById(R.id.add_card_brands), "Visa")).isChecked());
        assertTrue(texts(add.findViewById(R.id.add_card_preview)).containsAll(java.util.Arrays.asList("4111", "1111")));
        tap(add.findViewById(R.id.add_card_brands), "American Express");
        assertTrue(document.isShown());
        AppDriver.type(add, R.id.add_card_name, "MARIA SOUZA");
        AppDriver.type(add, R.id.add_card_document, "52998224725");
        AppDriver.type(add, R.id.add_card_validate, "1230");
        AppDriver.type(add, R.id.add_card_code, "123");
        add.findViewById(R.id.add_card_save).performClick();
        // For that brand a three-digit code is refused; once four digits pass, the number typed
        // earlier is refused as not that brand's.
        assertEquals("Código de segurança inválido", ((EditText) add.findViewById(R.id.add_card_code)).getError().toString());
        AppDriver.type(add, R.id.add_card_code, "1234");
        add.findViewById(R.id.add_card_save).performClick();
        assertEquals("Número inválido para esta bandeira", ((EditText) add.findViewById(R.id.add_card_number)).getError().toString());

        AppDriver.type(add, R.id.add_card_number, "378282246310005");
        // A 15-digit number of that brand shows in 4-6-5 groups, 3782 822463 10005, while the
        // stored card number checked below keeps the bare digits.
        waitFor("the number", () -> "3782 822463 10005".equals(((EditText) add.findViewById(R.id.add_card_number)).getText().toString()));
        add.findViewById(R.id.add_card_save).performClick();
        returnResult(add, choose, adding);
        ViewPager cards = choose.findViewById(R.id.choose_card_list);
        // The new card joins the two saved ones at index 2, becomes current and brings its code to
        // the choose screen.
        assertEquals(3, cards.getAdapter().getCount());
        assertEquals(2, cards.getCurrentItem());
        assertEquals("1234", ((EditText) choose.findViewById(R.id.choose_card_code)).getText().toString());

        chooseCard(choose, started, "1234", 0);
        assertEquals("378282246310005", CardController.getInstance().getCard(0).getCardNumber());
        paidWith(choose, started, "Cartão de crédito", "•••• 0005 · 1x");
    }

    @Test
    public void twoCardsShareTheTotalAndEachPriceIsChecked() throws Exception {
        float total = CartRepository.getInstance().getCart().getTotal();
        tap(step(), "Dois cartões");
        Intent started = nextStarted(CheckoutSelectTwoCardsActivity.class);
        Activity two = launch(started);
        // Applying with no cards chosen asks for the first card first.
        two.findViewById(R.id.two_cards_apply).performClick();
        assertEquals("Escolha o primeiro cartão", CheckoutTest.dialogText());

        for (int position = 0; position < 2; position++) {
            two.findViewById(position == 0 ? R.id.two_cards_first_card : R.id.two_cards_second_card).performClick();
            Intent choosing = nextStarted(CheckoutChooseCardActivity.class);
            Activity choose = launch(choosing);
            // Each slot opens the choose screen with its installment box hidden and picks the card
            // at the slot's own position, 0 for the first and 1 for the second, with no
            // installment.
            assertTrue(!choose.findViewById(R.id.choose_card_installment_box).isShown());
            ((ViewPager) choose.findViewById(R.id.choose_card_list)).setCurrentItem(position);
            chooseCard(choose, choosing, "123", -1);
            returnResult(choose, two, choosing);
        }
        assertEquals("Mastercard •••• 4444", ((TextView) two.findViewById(R.id.two_cards_second_card)).getText().toString());

        EditText first = two.findViewById(R.id.two_cards_first_price);
        // The first price is typed in cents: 0 is refused, and the total times 100, e.g. 4590 for
        // 45.90, is refused as not less than the total; 1000 is accepted as 10.00, as card 0's
        // value confirms below.
        first.setText("0");
        first.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("O valor do cartão deve ser maior que zero", CheckoutTest.dialogText());
        first.setText(String.valueOf(Math.round(total * 100)));
        first.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("O valor do cartão deve ser menor que o total do pedido", CheckoutTest.dialogText());
        first.setText("1000");
        first.onEditorAction(EditorInfo.IME_ACTION_DONE);
        two.findViewById(R.id.two_cards_apply).performClick();
        assertEquals("Escolha as parcelas do primeiro cartão", CheckoutTest.dialogText());

        chooseInstallment(two.findViewById(R.id.two_cards_first_installment), 0);
        chooseInstallment(two.findViewById(R.id.two_cards_second_installment), 1);
        two.findViewById(R.id.two_cards_apply).performClick();
        // Installment indexes 0 and 1 show as 1x and 2x; the second card carries the rest of the
        // total, so the two values add up to it.
        paidWith(two, started, "Dois cartões", "•••• 1111 · 1x\n•••• 4444 · 2x");
        assertEquals(10f, CardController.getInstance().getCard(0).getValue(), 0.001f);
        assertEquals(total, CardController.getInstance().getCard(0).getValue() + CardController.getInstance().getCard(1).getValue(), 0.001f);
        assertEquals(2, CardController.getInstance().getCard(1).getInstallments());
    }

    @Test
    public void theClientsCreditPaysTheOrder() throws Exception {
        tap(step(), "Crédito do cliente");
        Intent started = nextStarted(CustomerCreditActivity.class);
        Activity credit = launch(started);
        assertTrue(texts(credit.findViewById(android.R.id.content)).containsAll(java.util.Arrays.asList("Crédito do cliente", "R$\u00a0150,00")));
        tap(credit.findViewById(android.R.id.content), "Pagar com o crédito");
        // The review's detail for this option is the option's own name.
        paidWith(credit, started, "Crédito do cliente", "Crédito do cliente");
    }
}
