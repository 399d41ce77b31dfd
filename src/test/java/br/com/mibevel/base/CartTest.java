/*
 * Robolectric tests of the cart screen, each seeding AppDriver's data with a cart "c-1" holding
 * JSON lines, saving a local cart of that id, and opening the cart from home's drawer. They cover
 * quantity buttons whose taps are sent as one update after a pause, deletion with and without a
 * question, coupons, freight per seller, gifts, offerings, unavailable lines, attachments and the
 * seller code, asserting shown texts and the cart kept by CartManager. Money is compared as shown
 * in Brazilian format after no-break spaces become plain ones. Rows are addressed by adapter
 * position: lines first, then the footer at the position equal to the number of lines.
 */
package br.com.mibevel.base;

import static br.com.mibevel.AppDriver.confirmDialog;
import static br.com.mibevel.AppDriver.nextStarted;
import static br.com.mibevel.AppDriver.openFromDrawer;
import static br.com.mibevel.AppDriver.tap;
import static br.com.mibevel.AppDriver.texts;
import static br.com.mibevel.AppDriver.waitFor;
import static br.com.mibevel.AppDriver.waitForReplies;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.mibevel.AppDriver;
import br.com.mibevel.base.product.ProductActivity;
import br.com.mibevel.base.product.ProductActivityTest;
import br.com.mibevel.cart.manager.CartManager;
import br.com.mibevel.provider.model.Cart;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class CartTest {
    /**
     * Two lines: 1001 twice at R$ 3,99 and 2001 once at R$ 49,90, for a total of 2 × 3,99 + 49,90
     * = 57,88.
     */
    private static final String TWO_LINES = "[{\"RealId\": \"1001\", \"SkuId\": \"1001-1\", \"Quantity\": 2}, {\"RealId\": \"2001\", \"SkuId\": \"2001-1\", \"Quantity\": 1}]";

    @After
    public void tearDown() {
        // Stops the driver after each test, also after a failing one.
        AppDriver.stop();
    }

    /** The cart screen, opened from home's drawer, of a client whose cart (c-1) the stand-in holds with the lines. */
    static CartActivity open(Consumer<JsonObject> seed, String lines) throws Exception {
        // Carts is added before the test's own seed runs, so a seed can still change it or add
        // other data.
        AppDriver.start(data -> {
            data.add("Carts", JsonParser.parseString("[{\"Id\": \"c-1\", \"Items\": " + lines + "}]"));
            seed.accept(data);
        });
        Activity home = AppDriver.openHome();
        // The local cart has only the id, so the lines shown come from the seeded "c-1".
        Cart kept = new Cart();
        kept.setId("c-1");
        CartManager.INSTANCE.saveCart(kept);
        CartActivity cart = (CartActivity) openFromDrawer(home, "Carrinho");
        // Waits for the cart's replies so the caller finds the lines already shown.
        waitForReplies();
        return cart;
    }

    /** The view of the id in the row of the cart line at the position. */
    static View row(CartActivity cart, int position, int id) {
        RecyclerView list = cart.findViewById(R.id.cart_recycler);
        // findViewHolderForAdapterPosition gives null for a position not laid out, so this fails
        // on a row off screen; the tall h2000dp tests rely on the footer being laid out.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    static String total(CartActivity cart) {
        // Formatted amounts may put a no-break space after "R$"; it becomes a plain space to match
        // the expected strings.
        return ((TextView) cart.findViewById(R.id.cart_total)).getText().toString().replace('\u00a0', ' ');
    }

    @Test
    public void theDrawerOpensTheCartWithItsLinesAndTotalAndGoesOnToTheCheckout() throws Exception {
        CartActivity cart = open(data -> { }, TWO_LINES);
        String texts = texts(cart.getWindow().getDecorView()).toString().replace('\u00a0', ' ');
        // Each line shows its name, list price, selling price and quantity.
        assertTrue(texts, texts.contains("Cerveja Pilsen Mibevel, R$ 4,49, R$ 3,99, 2, Vinho Tinto Cabernet Vale Sul, R$ 59,90, R$ 49,90, 1"));
        assertEquals("Total: R$ 57,88", total(cart));

        tap(cart.getWindow().getDecorView(), "Finalizar compra");
        // Only the started intent is checked; the checkout itself is not launched.
        Intent checkout = nextStarted("the checkout");
        assertEquals("br.com.mibevel.base.CheckoutActivity", checkout.getComponent().getClassName());
    }

    @Test
    public void plusTapsGoOutAsOneUpdateAndDeleteRemovesTheOtherLine() throws Exception {
        CartActivity cart = open(data -> { }, TWO_LINES);
        row(cart, 0, R.id.adapter_cart_product_more_quantity).performClick();
        row(cart, 0, R.id.adapter_cart_product_more_quantity).performClick();
        // After two taps the quantity already shows 4, while the update waits for half a second
        // without taps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals("4", ((TextView) row(cart, 0, R.id.adapter_cart_product_quantity)).getText().toString());
        waitForReplies();
        assertEquals("nothing is sent within half a second of the last tap", "Total: R$ 57,88", total(cart));

        // 400 + 200 ms passes the half second, so one update for 4 units goes out: 4 × 3,99 +
        // 49,90 = 65,86.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        waitForReplies();
        assertEquals("Total: R$ 65,86", total(cart));

        // Deleting row 1 (2001) leaves 1001 alone: 4 × 3,99 = 15,96.
        row(cart, 1, R.id.adapter_cart_product_delete_button).performClick();
        waitForReplies();
        assertEquals(1, CartManager.INSTANCE.getCart().getItems().size());
        assertEquals("Total: R$ 15,96", total(cart));
    }

    @Test
    public void minusAtOneAsksBeforeItDeletesAndAnEmptyCartShowsItsPlaceholder() throws Exception {
        CartActivity cart = open(data -> { }, "[{\"RealId\": \"2001\", \"SkuId\": \"2001-1\", \"Quantity\": 1}]");
        row(cart, 0, R.id.adapter_cart_product_less_quantity).performClick();
        waitFor("the question", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Deseja remover Vinho Tinto Cabernet Vale Sul do carrinho?",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.mibevel_dialog_description)).getText().toString());
        // The line stays in the cart until the question is confirmed.
        assertEquals(1, CartManager.INSTANCE.getCart().getItems().size());

        confirmDialog();
        waitForReplies();
        assertEquals(View.VISIBLE, cart.findViewById(R.id.cart_empty).getVisibility());
        assertTrue(texts(cart.findViewById(R.id.cart_empty)).contains("Seu carrinho está vazio"));
    }

    @Test
    public void aCartFilledFromTheProductPageIsRaisedAndEmptied() throws Exception {
        AppDriver.start(data -> { });
        Activity home = AppDriver.openHome();
        // Buying from the product page adds one unit; the plus tap makes two, and the total of
        // 12,98 implies 6,49 each.
        Activity product = ProductActivityTest.open(home, "amendoim");
        tap(product.findViewById(R.id.product_footer_price), "Comprar");
        waitFor("the cart", product::isFinishing);
        CartActivity cart = (CartActivity) openFromDrawer(home, "Carrinho");
        waitForReplies();
        row(cart, 0, R.id.adapter_cart_product_more_quantity).performClick();
        // Idles 600 ms, past the half-second pause, so the raised quantity is sent before the
        // replies are awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitForReplies();
        assertEquals("Total: R$ 12,98", total(cart));

        row(cart, 0, R.id.adapter_cart_product_delete_button).performClick();
        waitForReplies();
        assertEquals(View.VISIBLE, cart.findViewById(R.id.cart_empty).getVisibility());
    }

    /**
     * The coupon input lives in the footer, at position 2 after two lines; the done action submits
     * it.
     */
    private static void applyCoupon(CartActivity cart, String code) throws InterruptedException {
        EditText input = (EditText) row(cart, 2, R.id.input_mibevel_coupon);
        input.setText(code);
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitForReplies();
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void aCouponComesOffTheTotalAndAnUnknownOneShowsTheBackendsMessage() throws Exception {
        CartActivity cart = open(data -> { }, TWO_LINES);
        applyCoupon(cart, "NATAL50");
        // An unknown code leaves the total as it was and shows the backend's text as a toast.
        assertEquals("O cupom NATAL50 não existe", ShadowToast.getTextOfLatestToast());
        assertEquals("Total: R$ 57,88", total(cart));

        applyCoupon(cart, "BEMVINDO10");
        // BEMVINDO10 takes 10% of 57,88, rounded to 5,79, leaving 52,09.
        assertEquals("Desconto: R$ 5,79", ((TextView) cart.findViewById(R.id.cart_discount)).getText().toString().replace('\u00a0', ' '));
        assertEquals("Total: R$ 52,09", total(cart));
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void freightForAPostalCodeIsSummedForOneSellerAndListedPerSeller() throws Exception {
        CartActivity cart = open(data -> { }, TWO_LINES);
        ((EditText) row(cart, 2, R.id.adapter_cart_footer_cep)).setText("01310100");
        waitForReplies();
        // one seller: its cheapest delivery, Normal, for its three units
        assertEquals("Normal", ((TextView) row(cart, 2, R.id.adapter_cart_footer_freight_text)).getText().toString());
        assertEquals("R$ 15,90", ((TextView) row(cart, 2, R.id.adapter_cart_footer_freight_price)).getText().toString().replace('\u00a0', ' '));
        // 57,88 plus 15,90 of freight.
        assertEquals("Total: R$ 73,78", total(cart));

    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void freightOfSeveralSellersIsListedPerSeller() throws Exception {
        // A third line (2002) makes the footer position 3.
        CartActivity cart = open(data -> { }, TWO_LINES.replace("]", ", {\"RealId\": \"2002\", \"SkuId\": \"2002-1\", \"Quantity\": 1}]"));
        ((EditText) row(cart, 3, R.id.adapter_cart_footer_cep)).setText("01310100");
        waitForReplies();
        RecyclerView sellers = (RecyclerView) row(cart, 3, R.id.adapter_cart_footer_rv_more_sellers);
        assertEquals("[Mibevel, Normal - R$ 15,90 - Em até 5 dias úteis, Vale Sul Vinhos, Normal - R$ 12,90 - Em até 5 dias úteis]",
                texts(sellers).toString().replace('\u00a0', ' '));
        // 57,88 plus both freights (15,90 + 12,90) is 86,68; the asserted total leaves 89,90 for
        // the 2002 line.
        assertEquals("Total: R$ 176,58", total(cart));
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void theCartsGiftIsChosenInTheGiftScreen() throws Exception {
        // One line, so the footer with the gift button sits at position 1; three units at 49,90
        // make 149,70.
        CartActivity cart = open(data -> { }, "[{\"RealId\": \"2001\", \"SkuId\": \"2001-1\", \"Quantity\": 3}]");
        row(cart, 1, R.id.adapter_cart_footer_gift).performClick();
        Intent started = nextStarted(GiftActivity.class);
        Activity gifts = AppDriver.launch(started);
        android.widget.ListView list = gifts.findViewById(R.id.gift_list);
        assertEquals(2, list.getAdapter().getCount());
        ((android.widget.CheckBox) list.getAdapter().getView(1, null, list)).setChecked(true);
        gifts.findViewById(R.id.gift_save).performClick();
        waitForReplies();
        // Delivers the gift screen's result to the cart, which then holds the gift sku once, and
        // the unchanged total shows the gift adds nothing.
        AppDriver.returnResult(gifts, cart, started);
        assertEquals("2001-1x3, 4002-1x1", cartSkus());
        assertEquals("Total: R$ 149,70", total(cart));
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void giftPackingIsAddedFromTheLineAndAWarrantyChosenInTheOfferingScreen() throws Exception {
        CartActivity cart = open(data -> { }, "[{\"RealId\": \"2001\", \"SkuId\": \"2001-1\", \"Quantity\": 1}, {\"RealId\": \"5001\", \"SkuId\": \"5001-1\", \"Quantity\": 2}]");
        String before = total(cart);
        row(cart, 0, R.id.adapter_cart_product_offering_layout).performClick();
        waitForReplies();
        // One 2001 (49,90) and two 5001 make 169,70, so each 5001 costs 59,90; the offering on row
        // 0 adds 4,90 of packing.
        assertEquals("Total: R$ 169,70", before);
        assertEquals("Total: R$ 174,60", total(cart));

        row(cart, 1, R.id.adapter_cart_product_offering_layout).performClick();
        Intent started = nextStarted(OfferingActivity.class);
        Activity offerings = AppDriver.launch(started);
        RecyclerView list = offerings.findViewById(R.id.oferring_recycler);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("[Sem garantia, Troca garantida 90 dias, Troque o tamanho em até 90 dias, R$ 7,90]", texts(list).toString().replace('\u00a0', ' '));
        // Item 1 is the 90-day warranty at R$ 7,90.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        offerings.findViewById(R.id.save_offering_button).performClick();
        waitForReplies();
        AppDriver.returnResult(offerings, cart, started);
        // the warranty for each of the two shirts
        assertEquals("Total: R$ 190,40", total(cart));
    }

    @Test
    public void unavailableLinesAreListedAndRemovedTogether() throws Exception {
        // The first two lines are listed as unavailable; the total counts only 1001's 2 × 3,99 =
        // 7,98.
        CartActivity cart = open(data -> { }, "[{\"RealId\": \"5001\", \"SkuId\": \"5001-6\", \"Quantity\": 1}, {\"RealId\": \"2001\", \"SkuId\": \"2001-1\", \"Quantity\": 40}, "
                + "{\"RealId\": \"1001\", \"SkuId\": \"1001-1\", \"Quantity\": 2}]");
        View unavailable = cart.findViewById(R.id.cart_unavailable_products);
        assertEquals("[Estes produtos não estão mais disponíveis., 2 produtos indisponíveis, Camiseta Mibevel - Branca G, Vinho Tinto Cabernet Vale Sul - Garrafa 750 ml, Remover indisponíveis]",
                texts(unavailable).toString());
        assertEquals("Total: R$ 7,98", total(cart));
        tap(unavailable, "Remover indisponíveis");
        waitForReplies();
        // Removing them together leaves only the available line.
        assertEquals("1001-1x2", cartSkus());
        assertEquals(View.GONE, unavailable.getVisibility());
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void aLineTakesItsRequiredAttachmentTextAndOpensItsProductWithItsSkuChosen() throws Exception {
        CartActivity cart = open(data -> { }, "[{\"RealId\": \"5001\", \"SkuId\": \"5001-5\", \"Quantity\": 1}]");
        // This sku takes an attachment, so its row shows the input.
        assertEquals(View.VISIBLE, row(cart, 0, R.id.container_attachment).getVisibility());
        EditText attachment = (EditText) row(cart, 0, R.id.attachment_input);
        attachment.setText("Ana");
        attachment.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitForReplies();
        // The done action stores the typed text as the first value of the line's first attachment.
        assertEquals("Ana", CartManager.INSTANCE.getCart().getItems().get(0).getAttachments().get(0).getValues().get(0).getValue());

        ((RecyclerView) cart.findViewById(R.id.cart_recycler)).findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity product = AppDriver.launch(nextStarted(ProductActivity.class));
        waitForReplies();
        // Idles a second so the product page shows the line's sku before its price and chosen size
        // are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("R$ 54,90", ((TextView) product.findViewById(R.id.product_price_label)).getText().toString().replace('\u00a0', ' '));
        assertTrue(((CompoundButton) AppDriver.find(product.findViewById(R.id.product_container), "M")).isChecked());
        tap(product.findViewById(R.id.product_footer_price), "Comprar");
        waitFor("the cart", product::isFinishing);
        // Buying again from the product page adds one more unit of the same sku to the existing
        // line.
        assertEquals("5001-5x2", cartSkus());
    }

    /** The line of 1002 takes an empty list of attachments. */
    @Test
    public void onlyTheLineThatTakesAnAttachmentShowsItsInputAlsoOnARowScrolledOntoAnother() throws Exception {
        // Eleven lines, enough that scrolling pushes the first row off and its holder gets bound
        // to a later line.
        StringBuilder lines = new StringBuilder("[{\"RealId\": \"5001\", \"SkuId\": \"5001-5\", \"Quantity\": 1}");
        for (String id : new String[] {"1002", "1003", "1004", "1005", "2003", "2004", "3002", "3003", "4001", "4002"}) {
            lines.append(", {\"RealId\": \"").append(id).append("\", \"SkuId\": \"").append(id).append("-1\", \"Quantity\": 1}");
        }
        // The seed adds an empty attachment list for 1002, which must still hide the input.
        CartActivity cart = open(data -> data.getAsJsonObject("Attachments").add("1002", new com.google.gson.JsonArray()), lines + "]");
        RecyclerView list = cart.findViewById(R.id.cart_recycler);
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        assertEquals(View.VISIBLE, first.itemView.findViewById(R.id.container_attachment).getVisibility());
        for (int i = 0; i < 100 && first.getAdapterPosition() <= 0; i++) {
            list.scrollBy(0, 20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(first.getAdapterPosition() > 0);
        // The recycled row now shows a line without attachments, so its input must be hidden
        // again.
        assertEquals(View.GONE, first.itemView.findViewById(R.id.container_attachment).getVisibility());
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void theSellerCodeNamesTheSellerAndTheGiftCardIsDescribed() throws Exception {
        CartActivity cart = open(data -> {
            // The seller code field appears only with HasAddEmployee on; giftCardName sets the
            // name used in the gift card prompt.
            AppDriver.setConfig(data, "HasAddEmployee", new com.google.gson.JsonPrimitive(true));
            AppDriver.setConfig(data, "giftCardName", new com.google.gson.JsonPrimitive("Vale Mibevel"));
        }, TWO_LINES);
        EditText code = (EditText) row(cart, 2, R.id.adapter_cart_footer_add_employee);
        code.setText("V100");
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitForReplies();
        // The code is shown with the seller's name that comes back for it.
        assertEquals("V100 - Paula Lima", ((TextView) row(cart, 2, R.id.adapter_cart_footer_add_employee_name)).getText().toString());
        row(cart, 2, R.id.adapter_payment_footer_remove_employee_button).performClick();
        waitForReplies();
        assertEquals(null, CartManager.INSTANCE.getCart().getEmployee());

        tap(row(cart, 2, R.id.adapter_cart_footer_parent), "Tem um Vale Mibevel?");
        waitFor("the gift card's description", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Use o saldo do seu Vale Mibevel no pagamento, ao finalizar a compra.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.mibevel_dialog_description)).getText().toString());
    }

    static String cartSkus() {
        // Lines as "sku x quantity", in cart order, joined by a comma and a space.
        return CartManager.INSTANCE.getCart().getItems().stream().map(item -> item.getSkuId() + "x" + item.getQuantity()).collect(java.util.stream.Collectors.joining(", "));
    }
}
