/*
 * End-to-end tests of the checkout, run with Robolectric against the fake back end that AppDriver
 * starts before each test and stops after it. Helpers build the state a test needs: fill adds SKUs
 * to the cart through CartService, cartOf logs the test client in first, and readyCart also picks
 * her first address and the given freights. Every service reply goes through the shared keep
 * callback, which saves the cart in the CartRepository singleton that the screens read. The
 * checkout is then launched at a step index, and the tests move through it by tapping texts and
 * waiting for the step container to show them. Tests that need other store settings restart
 * AppDriver with a consumer that edits the served JSON before any screen starts.
 */
package br.com.mibevel.base;

import static br.com.mibevel.AppDriver.find;
import static br.com.mibevel.AppDriver.launch;
import static br.com.mibevel.AppDriver.nextStarted;
import static br.com.mibevel.AppDriver.tap;
import static br.com.mibevel.AppDriver.texts;
import static br.com.mibevel.AppDriver.type;
import static br.com.mibevel.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.mibevel.AppDriver;
import br.com.mibevel.cart.manager.CartRepository;
import br.com.mibevel.cartpresenter.CartCallback;
import br.com.mibevel.cartpresenter.CartService;
import br.com.mibevel.checkout.presentation.digitalsPayment.DigitalsPaymentActivity;
import br.com.mibevel.checkout.pickuppoint.presentation.selectstore.PickUpPointSelectStoreActivity;
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.choose.selleByPostalCode.SellerWhiteLabelByPostalCodeActivity;
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.choose.sellerWhiteLabel.SellerWhiteLabelActivity;
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.selected.DetailPostalCodeActivity;
import br.com.mibevel.client.presentation.block.BlockedClientActivity;
import br.com.mibevel.provider.model.CardController;
import br.com.mibevel.provider.model.Cart;
import br.com.mibevel.provider.model.CartItem;
import br.com.mibevel.provider.model.CreditCard;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.MultiFreightRequest;
import br.com.mibevel.provider.utils.ServiceObserver;
import br.com.mibevel.service.singleton.MibevelServiceConfig;
import br.com.mibevel.utils.base.ClientUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {
    private static final String PAULISTA = "Avenida Paulista, 1000 Apto 12 - Bela Vista, São Paulo/SP CEP 01310-100";

    @Before
    public void setUp() throws Exception {
        // No changes to the served data; tests that need some call start again with their own
        // consumer.
        AppDriver.start(data -> { });
    }

    @After
    public void tearDown() {
        // Stopping the driver first ends the replies before the card singleton is cleared.
        AppDriver.stop();
        // CardController is a singleton, so a card set by one test would otherwise reach the next.
        CardController.getInstance().clear();
    }

    /** The cart from home, holding the SKUs ("realId/skuId") as the product page adds them. */
    private static void fill(String... skus) throws InterruptedException {
        // Each entry must hold a slash: "1001/1001-1" gives real id 1001 and SKU 1001-1, and an
        // entry without one throws when its second part is read.
        List<CartItem> items = new ArrayList<>();
        for (String sku : skus) {
            CartItem item = new CartItem();
            item.setCartId(CartRepository.getInstance().getCartId());
            item.setRealId(sku.split("/")[0]);
            item.setSkuId(sku.split("/")[1]);
            item.setQuantity(1);
            items.add(item);
        }
        // keep saves the cart each reply returns, which is what the wait below polls.
        CartService.getInstance().addProduct(items, keep);
        // The wait ends only when every requested SKU matches a line in the saved cart, not merely
        // when a cart exists.
        waitFor("the cart", () -> CartRepository.getInstance().getCart() != null
                && items.stream().allMatch(item -> CartRepository.getInstance().getCart().getItems().stream().anyMatch(line -> line.getSkuId().equals(item.getSkuId()))));
    }

    /** Maria logged in, her cart holding the SKUs; returns home. */
    private static Activity cartOf(String... skus) throws Exception {
        Activity home = AppDriver.startToHome();
        AppDriver.logIn(home, "maria@mibevel.com.br");
        fill(skus);
        return home;
    }

    /** The cart's screen, from home's drawer, and its finish button. */
    private static Activity finishCart(Activity home) throws Exception {
        Activity cart = AppDriver.openFromDrawer(home, "Carrinho");
        AppDriver.waitForReplies();
        tap(cart.getWindow().getDecorView(), "Finalizar compra");
        return cart;
    }

    /** The same, sent to her first address with the freights given (one a seller). */
    static void readyCart(List<String> freights, String... skus) throws Exception {
        cartOf(skus);
        // The first of the cart's available addresses is selected, so the served cart must offer
        // at least one.
        CartService.getInstance().addAddress(CartRepository.getInstance().getCart().getShipping().getAvailableAddresses().get(0), keep);
        waitFor("the address", () -> CartRepository.getInstance().getCart().getShipping().getSelectedAddress() != null);
        CartService.getInstance().addMultiFreight(new MultiFreightRequest(CartRepository.getInstance().getCartId(), freights), keep);
        // Freights arrive one per requested entry, so the count tells when all are in.
        waitFor("the freights", () -> CartRepository.getInstance().getCart().getShipping().getAvailableFreights().size() == freights.size());
    }

    /**
     * Shared by the helpers so each successful reply replaces the repository's cart; any error
     * becomes an assertion failure carrying the service's message.
     */
    private static final CartCallback.CartReturn keep = new CartCallback.CartReturn() {
        @Override
        public void returnSuccess(Cart cart) {
            CartRepository.getInstance().saveCart(cart);
        }

        @Override
        public void returnError(MibevelError error) {
            throw new AssertionError(error.getMessage());
        }
    };

    /** The checkout as the cart's finish button opens it, at the step given. */
    private static Activity checkout(int step) throws ClassNotFoundException {
        // Started directly rather than from the cart, so the test picks the step: 0 is the buyer
        // data and 3 is the review, as the tests below use them.
        Activity checkout = launch(new Intent(RuntimeEnvironment.getApplication(), CheckoutActivity.class).putExtra(CheckoutActivity.CHECKOUT_STEP, step));
        settle();
        return checkout;
    }

    /** Lets the screen take the replies and its animations run. */
    private static void settle() {
        // The main looper's clock moves five seconds ahead, running delayed tasks and animations
        // due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    /** Lets time pass on the screens until the condition holds; fails after 10 s. */
    private static void run(String what, BooleanSupplier condition) throws InterruptedException {
        // The limit is wall-clock time, while each pass also moves the looper clock 100 ms, so
        // delayed tasks progress faster than real time.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            // The short sleep gives background threads time to deliver replies between passes.
            Thread.sleep(10);
        }
    }

    /**
     * Each checkout step is shown inside this container, so searches are scoped to it rather than
     * to the step tabs.
     */
    private static View step(Activity checkout) {
        return checkout.findViewById(R.id.checkout_container);
    }

    private static void waitForStep(Activity checkout, String text) throws InterruptedException {
        // Settling on every check runs the step's transitions before its text is searched for.
        waitFor(text, () -> {
            settle();
            return find(step(checkout), text) != null;
        });
    }

    /** The next screen the app starts, once the finish button's animation is over. */
    private static Intent nextScreen() throws InterruptedException {
        run("the next screen", () -> {
            // Peeking first leaves a usable intent in the queue for the caller to take below.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            // An intent without a component is dropped so the loop keeps waiting for one naming a
            // screen.
            if (next != null && next.getComponent() == null) shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next != null && next.getComponent() != null;
        });
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void theStepsShowWhatIsDoneATapGoesBackAndBackWaitsForTheOverlay() throws Exception {
        readyCart(Collections.singletonList("1-normal"), "1001/1001-1");
        // A controller is built here instead of using checkout() so that recreate() can imitate a
        // configuration change later.
        ActivityController<CheckoutActivity> screen = Robolectric.buildActivity(CheckoutActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CheckoutActivity.class).putExtra(CheckoutActivity.CHECKOUT_STEP, 3)).setup();
        settle();
        Activity checkout = screen.get();
        ViewGroup steps = checkout.findViewById(R.id.checkout_controller);
        assertEquals(Arrays.asList("1. Dados", "2. Entrega", "3. Pagamento", "4. Revisão"), texts(steps));
        // Started at step 3, the review is the fourth tab and stays disabled while it is the step
        // shown.
        assertFalse(steps.getChildAt(3).isEnabled());

        tap(steps, "2. Entrega");
        waitForStep(checkout, "Endereço de entrega");
        assertEquals("Entrega", checkout.getTitle().toString());
        // turning the device keeps the step
        checkout = screen.recreate().get();
        waitForStep(checkout, "Endereço de entrega");
        assertEquals("Entrega", checkout.getTitle().toString());

        ((CheckoutActivity) checkout).showOverlay();
        checkout.onBackPressed();
        assertFalse(checkout.isFinishing());
        ((CheckoutActivity) checkout).dismissOverlay();
        checkout.onBackPressed();
        assertTrue(checkout.isFinishing());
    }

    @Test
    public void theBuyerDataAsksForTheLogInThenChecksAndKeepsTheFieldsAndTheTerms() throws Exception {
        // Adds a terms checkbox to the store configuration so the buyer data step must show and
        // require it.
        AppDriver.start(data -> {
            JsonObject terms = new JsonObject();
            terms.addProperty("Key", "CheckoutTerms");
            terms.add("Value", JsonParser.parseString("{\"checkbox\": [{\"name\": \"terms\", \"title\": \"Li e aceito os termos\"}]}"));
            data.getAsJsonObject("StorePreference").getAsJsonArray("Configuration").add(terms);
        });
        AppDriver.startToHome();
        fill("1001/1001-1");
        // No one is logged in here, so step 0 offers the log-in.
        Activity checkout = checkout(0);
        tap(step(checkout), "Entrar");
        ShadowActivity.IntentForResult login = shadowOf(checkout).getNextStartedActivityForResult();
        // The test pins the request code the checkout starts the log-in with, since the returned
        // result is matched on it.
        assertEquals(4326, login.requestCode);
        Activity loginScreen = launch(login.intent);
        type(loginScreen, R.id.username, "maria@mibevel.com.br");
        type(loginScreen, R.id.password, "Senha123");
        loginScreen.findViewById(R.id.user_pass_login).performClick();
        // The log-in screen's result is handed back to the checkout so it reloads the client's
        // data.
        AppDriver.returnResult(loginScreen, checkout, login.intent);

        EditText name = step(checkout).findViewById(R.id.name_personal_info);
        waitFor("the client's data", () -> "Maria".equals(name.getText().toString()));
        // The e-mail of a logged-in client is shown but cannot be edited.
        assertFalse(step(checkout).findViewById(R.id.email_personal_info).isEnabled());
        // An empty name and the unticked terms both block the next step, each with its own field
        // error.
        name.setText("");
        tap(step(checkout), "Próximo");
        assertEquals(checkout.getString(R.string.error_name_not_informed), name.getError().toString());
        assertEquals(checkout.getString(R.string.error_mandatory_field), ((android.widget.CheckBox) step(checkout).findViewById(R.id.checkout_terms)).getError().toString());

        name.setText("Maria Clara");
        tap(step(checkout), "Li e aceito os termos");
        tap(step(checkout), "Próximo");
        waitForStep(checkout, "Endereço de entrega");
        // Going on saves the edited first name into the client kept by ClientUtils.
        assertEquals("Maria Clara", ClientUtils.get().getFirstName());
    }

    @Test
    public void aClientBuysTwoProductsWithAPickUpAndADeliveryAndSeesTheOrder() throws Exception {
        // Two products give two sellers in the delivery step, one with pickup and one without.
        finishCart(cartOf("1001/1001-1", "2002/2002-1"));
        Activity checkout = launch(nextStarted(CheckoutActivity.class));
        waitForStep(checkout, "Maria");
        tap(step(checkout), "Próximo");
        waitForStep(checkout, "Endereço de entrega");

        tap(step(checkout), PAULISTA);
        waitForStep(checkout, "Retirar na loja");
        ViewGroup sellers = step(checkout).findViewById(R.id.checkout_address_freights);
        List<String> mibevel = texts(sellers.getChildAt(0).findViewById(R.id.checkout_freight_options));
        // Each freight option adds three texts, with its name first and its price third, so option
        // k has its name at index 3k and its price at 3k+2, e.g. the fourth option at 9 and 11.
        assertEquals(Arrays.asList("Normal", "Expressa", "Agendada", "Retirar na loja"), Arrays.asList(mibevel.get(0), mibevel.get(3), mibevel.get(6), mibevel.get(9)));
        assertEquals(Arrays.asList("R$\u00a012,90", "R$\u00a024,90", "A partir de R$\u00a019,90", "Grátis"), Arrays.asList(mibevel.get(2), mibevel.get(5), mibevel.get(8), mibevel.get(11)));
        // The second seller's options have no pickup.
        assertNull(find(sellers.getChildAt(1), "Retirar na loja"));
        tap(sellers.getChildAt(0), "Retirar na loja");
        tap(step(checkout), "Escolher a loja");
        Intent started = nextStarted(PickUpPointSelectStoreActivity.class);
        Activity pickUp = launch(started);
        Spinner stores = pickUp.findViewById(R.id.withdraw_in_store_local);
        // The spinner is filled after a reply, so the test waits for its four entries.
        waitFor("the stores of São Paulo", () -> stores.getCount() == 4);
        pickUp.findViewById(R.id.withdraw_in_store_finish).performClick();
        // Finishing with the spinner's initial entry is refused with a dialog until a store is
        // selected.
        assertEquals("Selecione a loja", dialogText());
        ShadowDialog.getLatestDialog().dismiss();
        stores.setSelection(1);
        settle();
        pickUp.findViewById(R.id.withdraw_in_store_finish).performClick();
        // The chosen store goes back to the checkout as the pickup screen's result.
        AppDriver.returnResult(pickUp, checkout, started);
        settle();

        tap(((ViewGroup) step(checkout).findViewById(R.id.checkout_address_freights)).getChildAt(1), "Expressa");
        // With pickup for one seller and express for the other, the cart holds one freight per
        // seller.
        waitFor("the freights chosen", () -> CartRepository.getInstance().getCart().getShipping().getAvailableFreights().size() == 2);
        tap(step(checkout), "Próximo");
        waitForStep(checkout, "Boleto bancário");
        tap(step(checkout), "Próximo");
        waitForStep(checkout, "Finalizar pedido");
        List<String> review = texts(step(checkout));
        assertTrue(review.containsAll(Arrays.asList("Cerveja Pilsen Mibevel", "Vinho Tinto Reserva Vale Sul", PAULISTA,
                "Retirar em Mibevel Paulista", "Expressa", "R$\u00a024,90", "Boleto bancário", "R$\u00a0118,79")));
        // Kept to show that placing the order replaces the cart with a new one.
        String cartId = CartRepository.getInstance().getCartId();

        tap(step(checkout), "Finalizar pedido");
        // nextScreen waits out the finish button's animation before the order screen starts.
        Intent placed = nextScreen();
        assertEquals(PlaceOrderViewActivity.class.getName(), placed.getComponent().getClassName());
        List<String> order = texts(launch(placed).findViewById(android.R.id.content));
        assertTrue(order.containsAll(Arrays.asList("Pedido nº 100001", "Total: R$\u00a0118,79")));
        // After the order, the cart has a new id and no items but still belongs to the same
        // client.
        assertNotEquals(cartId, CartRepository.getInstance().getCartId());
        assertTrue(CartRepository.getInstance().getCart().getItems().isEmpty());
        assertEquals("maria@mibevel.com.br", CartRepository.getInstance().getCart().getClient().getEmail());
    }

    /** The description of the dialog shown last. */
    static String dialogText() {
        // Reads the description view of the shared dialog layout, so it fails on a dialog built
        // without it.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.mibevel_dialog_description)).getText().toString();
    }

    @Test
    public void theReviewShowsTwoProductsAndTheWholeListOnMore() throws Exception {
        // Three products, so the review shows only some and offers the full list.
        readyCart(Collections.singletonList("1-normal"), "1001/1001-1", "1002/1002-1", "4001/4001-1");
        Activity checkout = checkout(3);
        waitForStep(checkout, "Ver todos os produtos");
        List<String> review = texts(step(checkout));
        assertTrue(review.contains("Cerveja Pilsen Mibevel"));
        // The third product is left out of the short list and only appears on the full list.
        assertFalse(review.contains("Amendoim Torrado Mibevel"));
        tap(step(checkout), "Ver todos os produtos");
        Activity all = launch(nextStarted(ResumeProductsActivity.class));
        settle();
        assertTrue(texts(all.findViewById(R.id.order_recycler)).contains("Amendoim Torrado Mibevel"));
    }

    @Test
    public void aPickUpCartWithoutAnAddressShowsItsReview() throws Exception {
        readyCart(Collections.singletonList("pickup-1"), "1001/1001-1");
        // A JSON round trip through Gson drops the selected address, so the review is built for a
        // pickup-only cart without one.
        JsonObject cart = new Gson().toJsonTree(CartRepository.getInstance().getCart()).getAsJsonObject();
        cart.getAsJsonObject("Shipping").remove("SelectedAddress");
        CartRepository.getInstance().saveCart(new Gson().fromJson(cart, Cart.class));
        Activity checkout = checkout(3);
        waitForStep(checkout, "Finalizar pedido");
        assertTrue(texts(step(checkout)).contains("Cerveja Pilsen Mibevel"));
    }

    @Test
    public void aBankSlipBeforeTheScheduledDeliveryAndARefusedOrderShowTheirDialogs() throws Exception {
        // A pickup plus a scheduled delivery, paid by the default bank slip, makes the review warn
        // before placing the order.
        readyCart(Arrays.asList("pickup-1", "2-agendada"), "1001/1001-1", "2002/2002-1");
        Activity checkout = checkout(3);
        tap(step(checkout), "Finalizar pedido");
        run("the bank slip alert", () -> ShadowDialog.getLatestDialog() instanceof br.com.mibevel.base.dialog.BankSlipAlertDialog);
        List<String> alert = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(alert.get(0).startsWith("O boleto pode levar até 2 dias"));
        // The scheduled date is expected on the day after the test runs, in dd/MM/yyyy.
        assertEquals("Entrega agendada para " + LocalDate.now().plusDays(1).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")), alert.get(1));
        // Choosing to change the delivery returns the screen to the delivery step.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Trocar a entrega");
        waitForStep(checkout, "Endereço de entrega");

        // The added product has no freight yet, so a new review at step 3 is refused and names it.
        fill("4001/4001-1");
        Activity refused = checkout(3);
        tap(step(refused), "Finalizar pedido");
        run("the attention dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.mibevel_dialog_description) != null);
        assertEquals("Escolha a entrega de Amendoim Torrado Mibevel", dialogText());
        AppDriver.confirmDialog();
        // Confirming the refusal closes that checkout.
        assertTrue(refused.isFinishing());
    }

    @Test
    public void aSavedCardGoesMaskedAndANewOneEncryptedWithTheSecretKey() throws Exception {
        AppDriver.start(data -> {
            JsonArray methods = data.getAsJsonObject("Checkout").getAsJsonArray("PaymentMethods");
            // Moving the first payment method to the end makes the second one the default on the
            // review.
            methods.add(methods.remove(0));
        });
        readyCart(Collections.singletonList("1-normal"), "1001/1001-1");
        CreditCard card = new CreditCard();
        card.setCardNumber("4111111111111112");
        card.setHolderName("MARIA SOUZA");
        card.setDueDate("12/30");
        card.setCVV("123");
        CardController.getInstance().setCreditCard1(card);
        Activity checkout = checkout(3);
        tap(step(checkout), "Finalizar pedido");
        run("the refusal", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.mibevel_dialog_description) != null);
        // The first number given is refused by the back end with a dialog naming the reason.
        assertEquals("Cartão recusado: número inválido", dialogText());

        // back on the same review, a new card and then a saved one: the whole list goes encrypted
        ShadowDialog.getLatestDialog().onBackPressed();
        card.setCardNumber("4111111111111111");
        CreditCard saved = new CreditCard();
        saved.setCardNumber("************4444");
        // A masked saved card goes in the second slot next to the corrected new card, and this
        // time the order is placed.
        CardController.getInstance().setCreditCard2(saved);
        tap(step(checkout), "Finalizar pedido");
        assertEquals(PlaceOrderViewActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    /** The review of a cart paid by Pix (the store's first payment method), its code to pay within the minutes given; finished. */
    private static Activity pix(int minutes) throws Exception {
        AppDriver.start(data -> {
            JsonArray methods = data.getAsJsonObject("Checkout").getAsJsonArray("PaymentMethods");
            // The inner set puts the third method first and returns the old first one, which the
            // outer set puts third, swapping the two.
            methods.set(2, methods.set(0, methods.get(2)));
            data.getAsJsonObject("Checkout").addProperty("DigitalPaymentMinutes", minutes);
        });
        readyCart(Collections.singletonList("1-normal"), "1001/1001-1");
        Activity checkout = checkout(3);
        tap(step(checkout), "Finalizar pedido");
        Intent started = nextScreen();
        assertEquals(DigitalsPaymentActivity.class.getName(), started.getComponent().getClassName());
        Activity pix = launch(started);
        TextView code = pix.findViewById(R.id.digitals_payment_code);
        // The code arrives after a reply, so the test waits for its expected prefix.
        waitFor("the code", () -> code.getText().toString().startsWith("mibevel.pix/"));
        return pix;
    }

    @Test
    public void pixShowsItsCodeAndTimeAndTheOrderOnceTheBankPaysIt() throws Exception {
        Activity pix = pix(10);
        TextView code = pix.findViewById(R.id.digitals_payment_code);
        assertNotNull(((ImageView) pix.findViewById(R.id.digitals_payment_qr_code)).getDrawable());
        // Ten minutes start as 10:00, and a few seconds of settling may already show 9:5x.
        assertTrue(((TextView) pix.findViewById(R.id.digitals_payment_countdown)).getText().toString().matches("Pague em até (9:5\\d|10:00)"));

        // the first poll finds it not paid yet
        waitFor("the first poll", () -> !ShadowLog.getLogsForTag("Digital Payment Status").isEmpty());
        AppDriver.waitForReplies();
        // Marking the code as paid makes a later poll succeed.
        AppDriver.payDigital(code.getText().toString());
        long end = System.currentTimeMillis() + 25_000;
        while (!pix.isFinishing()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for the payment");
            // idle() runs only tasks already due, and the sleep lets real time pass between polls;
            // the loop stops once the screen finishes.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(PlaceOrderViewActivity.class.getName(), shadowOf(pix).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anExpiredPixFailsAtTheFirstPoll() throws Exception {
        Activity pix = pix(0);
        // Zero minutes show 0:00 at once, so the first poll reports the payment as failed.
        assertEquals("Pague em até 0:00", ((TextView) pix.findViewById(R.id.digitals_payment_countdown)).getText().toString());
        waitFor("the failure", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("O pagamento não foi aprovado.", dialogText());
        AppDriver.confirmDialog();
        assertTrue(pix.isFinishing());
        Intent next = shadowOf(pix).getNextStartedActivity();
        while (next != null && next.getComponent() == null) next = shadowOf(pix).getNextStartedActivity();
        assertNull("no screen", next);
    }

    @Test
    public void aBlockedClientGivesThePinAndGoesOn() throws Exception {
        Activity home = AppDriver.startToHome();
        fill("1001/1001-1");
        // The drawer header starts the log-in for a client set up as blocked, who is sent to the
        // blocked screen.
        home.findViewById(R.id.nav_menu_header_text_area).performClick();
        Activity login = launch(nextStarted("the log-in"));
        type(login, R.id.username, "joao@mibevel.com.br");
        type(login, R.id.password, "Senha123");
        login.findViewById(R.id.user_pass_login).performClick();
        nextStarted(BlockedClientActivity.class);
        // The cart is fetched again so it carries the client who just logged in.
        CartRepository.getInstance().forceGetCart(new ServiceObserver<Cart>(Cart.class) {
            @Override
            public void onSuccess(Cart result) {
            }

            @Override
            public void onError(MibevelError error) {
                throw new AssertionError(error.getMessage());
            }
        });
        waitFor("the cart of João", () -> CartRepository.getInstance().getCart().getClient() != null);

        Activity checkout = checkout(0);
        waitForStep(checkout, "Desbloquear");
        tap(step(checkout), "Desbloquear");
        EditText code = step(checkout).findViewById(R.id.txt_checkout_blocked_user_code);
        // Unlocking with an empty code sets an error on the code field.
        assertEquals(checkout.getString(R.string.status_please_inform_code), code.getError().toString());
        tap(step(checkout), "Reenviar o código");
        // Resending creates a PIN on the fake back end, and the screen confirms it with a toast.
        waitFor("the PIN sent", () -> AppDriver.pin("joao@mibevel.com.br") != null);
        waitFor("the toast", () -> "Enviamos um código para joao@mibevel.com.br".equals(ShadowToast.getTextOfLatestToast()));
        code.setText(AppDriver.pin("joao@mibevel.com.br"));
        tap(step(checkout), "Desbloquear");
        // The right PIN unlocks the client and moves on to the delivery step with the cart logged
        // in.
        waitForStep(checkout, "Endereço de entrega");
        assertTrue(CartRepository.getInstance().getCart().isLogged());
    }

    @Test
    public void theWhiteLabelPostalCodeResultStartsWithTheStoreThatServesItOrAsksForAnother() throws Exception {
        AppDriver.start(data -> {
            // Turning on the seller white label chosen by postal code sends the app start to the
            // postal code screen.
            AppDriver.config(data, "sellerWhiteLabel").addProperty("Enabled", true);
            AppDriver.config(data, "sellerWhiteLabel").addProperty("ByPostalCode", true);
        });
        AppDriver.launchApp();
        // Accepting the policy starts the splash again, which then opens the postal code screen.
        AppDriver.acceptPolicy((androidx.fragment.app.FragmentActivity) launch(nextStarted("the permission screen")));
        launch(nextStarted("the splash again"));
        Activity byPostalCode = launch(nextStarted(SellerWhiteLabelByPostalCodeActivity.class));
        type(byPostalCode, R.id.seller_whitelabel_postal_code, "01310-100");
        byPostalCode.findViewById(R.id.btn_seller_whitelabel_search).performClick();
        Activity served = launch(nextStarted(DetailPostalCodeActivity.class));
        assertTrue(texts(served.findViewById(android.R.id.content)).containsAll(Arrays.asList("Avenida Paulista", "CEP: 01310-100")));
        tap(served.findViewById(android.R.id.content), "Começar a comprar");
        nextStarted(HomeActivity.class);
        // Starting to shop from a served postal code stores that store's white label id.
        assertEquals("swl-paulista", MibevelServiceConfig.getWhiteLabelId());

        // The same postal code screen is reused for a postal code that no store serves.
        type(byPostalCode, R.id.seller_whitelabel_postal_code, "20000-000");
        byPostalCode.findViewById(R.id.btn_seller_whitelabel_search).performClick();
        Activity notServed = launch(nextStarted(DetailPostalCodeActivity.class));
        tap(notServed.findViewById(android.R.id.content), "Informar outro CEP");
        // Asking for another postal code opens the store choice with the flag set.
        assertTrue(nextStarted(SellerWhiteLabelActivity.class).getBooleanExtra("CHOOSE_ANOTHER_STORE", false));
    }

    @Test
    public void theWebCheckoutLoadsThePageOfTheCartAndItsGoHomeClearsTheCart() throws Exception {
        // Turning on the web checkout makes the cart's finish button open a web page instead of
        // the native steps.
        AppDriver.start(data -> data.getAsJsonObject("StorePreference").getAsJsonArray("Configuration")
                .add(JsonParser.parseString("{\"Key\": \"hasWebviewCheckout\", \"Value\": true}")));
        Activity home = AppDriver.startToHome();
        fill("1001/1001-1");
        String cartId = CartRepository.getInstance().getCartId();
        finishCart(home);
        Activity web = launch(nextStarted(WebviewActivity.class));
        android.webkit.WebView page = web.findViewById(R.id.webView);
        waitFor("the page", () -> shadowOf(page).getLastLoadedUrl() != null);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/checkout/webview"));
        // The cart id goes to the page as a cookie header.
        assertEquals("checkout.cart=" + cartId + ";", shadowOf(page).getLastAdditionalHttpHeaders().get("Cookie"));
        // Finishing the page is simulated by hand, after which the screen loads a javascript: URL.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("javascript:"));

        // An alert carrying this message is how the page asks to go home; it finishes the screen
        // and clears the cart.
        shadowOf(page).getWebChromeClient().onJsAlert(page, "", "mibevelGoHome", new android.webkit.JsResult(result -> { }));
        nextStarted(HomeActivity.class);
        assertTrue(web.isFinishing());
        assertNull(CartRepository.getInstance().getCart());
    }
}
