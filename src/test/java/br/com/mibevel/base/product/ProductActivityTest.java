/*
 * Exercises the product page and the screens it leads to, all against the catalogue AppDriver
 * seeds: prices and sections, variation choice, buying into CartManager's shared cart, freight,
 * kits and looks, quantity controls, favourites, sharing, the contact menu, notify-me, ratings and
 * the size chart. Most tests reach the page through open, which evaluates a search redirect from
 * home, launches the product page it requests, waits for the replies and lets the main looper
 * settle. Tests that need other data restart AppDriver with a lambda that edits the seeded JSON,
 * finding a product with product by real id, before opening. Taps go through AppDriver's tap,
 * which picks a view by its shown text.
 */
package br.com.mibevel.base.product;

import static br.com.mibevel.AppDriver.find;
import static br.com.mibevel.AppDriver.launch;
import static br.com.mibevel.AppDriver.nextStarted;
import static br.com.mibevel.AppDriver.tap;
import static br.com.mibevel.AppDriver.texts;
import static br.com.mibevel.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import br.com.mibevel.AppDriver;
import br.com.mibevel.base.ImageDisplayActivity;
import br.com.mibevel.base.NotifyMeActivity;
import br.com.mibevel.base.ProductRatingsActivity;
import br.com.mibevel.base.R;
import br.com.mibevel.cart.manager.CartManager;
import br.com.mibevel.cart.utils.CartBadgeHelper;
import br.com.mibevel.base.product.kitLook.KitLookActivity;
import br.com.mibevel.controller.enumeration.ModuleName;
import br.com.mibevel.base.widget.MibevelInfiniteVitrine;
import br.com.mibevel.favorite.FavoriteManager;
import br.com.mibevel.favoritepresenter.FavoriteCallback;
import br.com.mibevel.favoritepresenter.FavoriteService;
import br.com.mibevel.product.presentation.skulist.ProductSkuListActivity;
import br.com.mibevel.product.widget.MibevelSmallCartProductView;
import br.com.mibevel.provider.model.CartItem;
import br.com.mibevel.provider.model.Favorite;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.Product;
import br.com.mibevel.provider.model.Redirect;
import br.com.mibevel.provider.model.SearchCriteria;
import br.com.mibevel.redirect.RedirectController;
import br.com.mibevel.redirect.utils.RedirectEvaluator;
import br.com.mibevel.service.singleton.Cache;
import br.com.mibevel.sizebay.SizeBayActivity;
import br.com.mibevel.utils.ui.formatter.PriceFormatter;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ProductActivityTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.start(data -> { });
    }

    @After
    public void tearDown() {
        AppDriver.stop();
    }

    /** The product page that a redirect of type 0 (the search) opens from home, loaded. */
    private static Activity open(String query) throws Exception {
        // Each call walks the whole start to home first, so a test that restarted AppDriver with
        // edited data gets a fresh home built from that data.
        return open(AppDriver.startToHome(), query);
    }

    /**
     * Public, so that other tests can open a product from a screen they already have. It asserts
     * that the redirect really targets ProductActivity before launching it, and returns only after
     * waitForReplies and settle, so the lists already hold their items.
     */
    public static Activity open(Activity from, String query) throws Exception {
        SearchCriteria criteria = new SearchCriteria();
        criteria.setQuery(query);
        Redirect redirect = new Redirect(0);
        redirect.setSearchCriteria(criteria);
        RedirectEvaluator.evaluate(from, redirect);
        Intent page = nextStarted("the product page");
        assertEquals(ProductActivity.class.getName(), page.getComponent().getClassName());
        Activity product = launch(page);
        AppDriver.waitForReplies();
        settle();
        return product;
    }

    /** Lets the screen lay out what changed (the lists show their items). */
    private static void settle() {
        // Advancing the main looper by one second also runs delayed work, such as layout passes
        // and short animations, which a plain idle would leave queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Taps each option by its text, in order, and settles after each one, so the enabled state of
     * the next option already reflects the choices before it.
     */
    private static void choose(Activity product, String... options) {
        for (String option : options) {
            tap(product.findViewById(R.id.product_container), option);
            settle();
        }
    }

    /** The seeded product of that real id. */
    private static JsonObject product(JsonObject data, String realId) {
        // Matches RealId as a string. An id missing from the seeded Products fails here, instead
        // of the test silently editing nothing.
        for (JsonElement product : data.getAsJsonArray("Products")) {
            if (realId.equals(product.getAsJsonObject().get("RealId").getAsString())) return product.getAsJsonObject();
        }
        throw new AssertionError("no product " + realId);
    }

    /**
     * The page's main price label, which changes with the chosen SKU.
     */
    private static String price(Activity product) {
        return ((TextView) product.findViewById(R.id.product_price_label)).getText().toString();
    }

    @Test
    public void aRedirectOpensTheProductWithItsPricesSectionsAndImages() throws Exception {
        Activity product = open("camiseta");
        List<String> texts = texts(product.findViewById(R.id.product_coordinator));
        // The -14% follows from the prices: (69.9 − 59.9) / 69.9 ≈ 14.3%, shown as 14%. Two
        // installments of 29.95 make up 59.9.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Camiseta Mibevel", "-14%", PriceFormatter.format(69.9f),
                PriceFormatter.format(59.9f), product.getString(R.string.label_installments_up_to, 2, PriceFormatter.format(29.95f)),
                "Cor", "Tamanho", "Tecido: Algodão", "Tabela de medidas", "(7 avaliações)", "Carla", "Veste bem")));

        View image = product.findViewById(R.id.product_slider);
        waitFor("the slider's image", () -> image.findViewById(R.id.image_view) != null);
        // Clicking the slider image starts the image viewer with the product's image URLs as a
        // string array extra; here it holds a single image.
        image.findViewById(R.id.image_view).performClick();
        Intent images = nextStarted("the images");
        assertEquals(ImageDisplayActivity.class.getName(), images.getComponent().getClassName());
        assertEquals(Arrays.asList("http://127.0.0.1:8089/images/5001-preta.png"),
                Arrays.asList(images.getStringArrayExtra(ImageDisplayActivity.EXTRA_IMAGES_KEY)));
        launch(images);

        // the page, its saved state read back as after the app was killed, still opens them
        Bundle saved = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(product, saved);
        Parcel parcel = Parcel.obtain();
        // Writing the saved bundle to a parcel and reading it back proves that everything the page
        // saves survives real marshalling, which handing over the same Bundle object would not
        // show.
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // The restored page gets the original intent, so it reloads the same product before its
        // slider is checked.
        Activity restored = Robolectric.buildActivity(ProductActivity.class, product.getIntent()).setup(Bundle.CREATOR.createFromParcel(parcel)).get();
        AppDriver.waitForReplies();
        View again = restored.findViewById(R.id.product_slider);
        waitFor("the restored slider's image", () -> again.findViewById(R.id.image_view) != null);
        again.findViewById(R.id.image_view).performClick();
        assertEquals(ImageDisplayActivity.class.getName(), nextStarted("the images again").getComponent().getClassName());
    }

    @Test
    public void anUnknownProductShowsTheBackendsErrorAndCloses() throws Exception {
        // Opening an id the seeded backend does not know makes the page show the backend's message
        // as a toast and then finish.
        RedirectController.redirect(AppDriver.startToHome(), ModuleName.PRODUCT, Uri.parse("mibevel://product/id/9999"));
        Activity product = launch(nextStarted("the product page"));
        waitFor("the error", product::isFinishing);
        assertEquals("No product 9999", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aColourAndASizeChooseTheirSkuWithItsPriceAndStock() throws Exception {
        Activity product = open("camiseta");
        View variations = product.findViewById(R.id.product_container);
        // Before any colour is chosen, M is disabled. Choosing Branca enables M with that colour's
        // price, while G stays disabled, so the sizes follow the stock of the chosen colour.
        assertFalse(find(variations, "M").isEnabled());

        choose(product, "Branca");
        assertEquals(PriceFormatter.format(54.9f), price(product));
        assertTrue(find(variations, "M").isEnabled());
        assertFalse(find(variations, "G").isEnabled());

        // Preta with G picks an SKU in stock, which shows its own price and enables Comprar.
        choose(product, "Preta", "G");
        assertEquals(PriceFormatter.format(59.9f), price(product));
        assertTrue(find(product.findViewById(R.id.product_footer_price), "Comprar").isEnabled());
    }

    @Test
    public void buyingPutsTheChosenSkuInTheCartAndTheBadgeCountsIt() throws Exception {
        Activity product = open("camiseta");
        choose(product, "Preta", "G");
        tap(product.findViewById(R.id.product_footer_price), "Comprar");

        // Buying finishes the page with RESULT_OK after putting the chosen SKU, one unit, into the
        // shared CartManager cart.
        waitFor("the cart", product::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(product).getResultCode());
        CartItem line = CartManager.INSTANCE.getCart().getItems().get(0);
        assertEquals("5001-3", line.getSkuId());
        assertEquals(1, line.getQuantity());
        // The cart icon is a layer drawable whose second layer is the badge, which must count the
        // one line.
        LayerDrawable cart = (LayerDrawable) ((Toolbar) product.findViewById(R.id.toolbar_product)).getMenu().findItem(R.id.open_cart).getIcon();
        assertEquals(1, ((CartBadgeHelper.BadgeDrawable) cart.getDrawable(1)).getCount());
    }

    @Test
    public void theFreightEstimateListsTheCheckoutsFreightsOfTheChosenSkuToAPostalCode() throws Exception {
        Activity product = open("camiseta");
        choose(product, "Branca", "M");
        // The freight section is found as the parent of its label, so the input and the calculate
        // button are looked up inside that section only.
        View freight = (View) find(product.findViewById(R.id.product_container), product.getString(R.string.label_product_freight)).getParent();
        ((EditText) freight.findViewById(R.id.product_section_input)).setText("01310100");
        tap(freight, product.getString(R.string.label_product_freight_calculate));
        AppDriver.waitForReplies();
        // All freight options come back as one text with one option per line, in this order, and
        // each store pickup costs zero.
        assertTrue(texts(freight).toString(), texts(freight).contains(String.join("\n", "Normal: " + PriceFormatter.format(12.9f), "Expressa: " + PriceFormatter.format(24.9f),
                "Agendada: " + PriceFormatter.format(19.9f), "Retirar em Mibevel Paulista: " + PriceFormatter.format(0f),
                "Retirar em Mibevel Pinheiros: " + PriceFormatter.format(0f), "Retirar em Mibevel Tatuapé: " + PriceFormatter.format(0f))));
    }

    @Test
    public void theBuyButtonWantsAModelAndAProductInStock() throws Exception {
        // Marking product 4002 unavailable affects the product the chips search opens. Before
        // that, buying camiseta with no model chosen only opens the choose-model dialog and keeps
        // the page open.
        AppDriver.start(data -> product(data, "4002").addProperty("Availability", false));
        Activity product = open("camiseta");
        tap(product.findViewById(R.id.product_footer_price), "Comprar");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains(product.getString(R.string.label_choose_model)));
        assertFalse(product.isFinishing());

        // open is called with the product page as its origin, so a redirect starts the second
        // product page from the first one.
        Activity chips = open(product, "chips");
        View buy = chips.findViewById(R.id.product_buy_button);
        // The unavailable product's buy button is disabled and its label is replaced by the
        // unavailable text.
        assertFalse(buy.isEnabled());
        assertEquals(chips.getString(R.string.label_product_unavailable), ((TextView) buy).getText().toString());
    }

    @Test
    public void withSkusVariationTheSkuListPutsItsQuantitiesInTheCart() throws Exception {
        AppDriver.start(data -> {
            JsonArray all = new JsonArray();
            all.add("*");
            // With enableSkusVariation holding "*", the footer offers the choose action, which
            // starts the SKU list for a result instead of buying.
            AppDriver.setConfig(data, "enableSkusVariation", all);
        });
        Activity product = open("pilsen");
        tap(product.findViewById(R.id.product_footer_price), product.getString(R.string.label_product_choose));
        // The activity is started for a result, so it is read with getNextStartedActivityForResult
        // rather than nextStarted.
        ShadowActivity.IntentForResult list = shadowOf(product).getNextStartedActivityForResult();
        assertEquals(ProductSkuListActivity.class.getName(), list.intent.getComponent().getClassName());
        Activity skus = launch(list.intent);
        View rows = skus.findViewById(android.R.id.content);
        // Two taps on + raise the row to 2 before adding, so the cart line for that SKU has
        // quantity 2.
        tap(rows, "+");
        tap(rows, "+");
        tap(rows, product.getString(R.string.label_add_to_cart));

        waitFor("the cart", skus::isFinishing);
        CartItem line = CartManager.INSTANCE.getCart().getItems().get(0);
        assertEquals("1001-1", line.getSkuId());
        assertEquals(2, line.getQuantity());
        // Robolectric does not deliver the SKU list's result, so it is handed back by hand, and
        // the page answers with the added-to-cart toast.
        shadowOf(product).receiveResult(list.intent, shadowOf(skus).getResultCode(), null);
        assertEquals(product.getString(R.string.label_product_added_to_cart), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLookFromTheResultsPutsTheCheckedProductsInTheCart() throws Exception {
        AppDriver.start(data -> {
            // Flagging the first SKU of 4002 as a look with two kit items makes the results'
            // product page offer the look button, which opens KitLookActivity.
            product(data, "4002").getAsJsonArray("Skus").get(0).getAsJsonObject().addProperty("KitLook", true);
            product(data, "4002").add("KitItems", new Gson().toJsonTree(Arrays.asList("1002", "4001")));
            // a product may come without its variations list, also where the store enables SKU variation
            product(data, "1002").remove("Variations");
            JsonArray volume = new JsonArray();
            volume.add("Volume");
            AppDriver.setConfig(data, "enableSkusVariation", volume);
        });
        Redirect redirect = new Redirect(1);
        redirect.setSearchCriteria(new SearchCriteria());
        redirect.getSearchCriteria().setApiQuery("/mercearia/snacks?map=c,c");
        RedirectEvaluator.evaluate(AppDriver.startToHome(), redirect);
        Activity results = launch(nextStarted("the results"));
        waitFor("the results", () -> texts(results.findViewById(android.R.id.content)).contains("Batata Chips Serra Alta"));
        tap(results.findViewById(android.R.id.content), "Batata Chips Serra Alta");
        Activity product = launch(nextStarted("the look"));
        // The look button's label only changes once the page has loaded the kit data, so the test
        // waits for it before tapping.
        waitFor("the look", () -> ((TextView) product.findViewById(R.id.product_buy_button)).getText().toString().equals(product.getString(R.string.kitlook_button_title)));
        tap(product.findViewById(R.id.product_footer_price), product.getString(R.string.kitlook_button_title));

        Intent intent = nextStarted("the look's products");
        assertEquals(KitLookActivity.class.getName(), intent.getComponent().getClassName());
        Activity look = launch(intent);
        RecyclerView items = look.findViewById(R.id.kit_look_list);
        waitFor("the look's products", () -> items.getChildCount() == 2);
        settle();
        items.getChildAt(1).findViewById(R.id.select_kit_look_item).performClick();
        RecyclerView.ViewHolder row = items.findViewHolderForAdapterPosition(1);
        // Rebinding the row's holder to position 0 and then back to 1 shows that the checked state
        // belongs to each item, not to the recycled view.
        items.getAdapter().bindViewHolder(row, 0);
        assertFalse(((CompoundButton) row.itemView.findViewById(R.id.select_kit_look_item)).isChecked());
        items.getAdapter().bindViewHolder(row, 1);
        assertTrue(((CompoundButton) row.itemView.findViewById(R.id.select_kit_look_item)).isChecked());
        tap(look.findViewById(android.R.id.content), product.getString(R.string.label_add_to_cart));

        waitFor("the cart", look::isFinishing);
        // Only the checked item, the second, goes into the cart.
        assertEquals(Arrays.asList("4001-1"), skuIds(CartManager.INSTANCE.getCart().getItems()));
    }

    @Test
    public void aKitTakesTheSkusChosenForItsItemsInAnyOrder() throws Exception {
        AppDriver.start(data -> {
            // Marked as a kit with items 1001 and 3001, the chips page shows each item's
            // variations, and Comprar buys one SKU of each chosen option.
            product(data, "4002").getAsJsonArray("Skus").get(0).getAsJsonObject().addProperty("Kit", true);
            product(data, "4002").add("KitItems", new Gson().toJsonTree(Arrays.asList("1001", "3001")));
            // a kit is bought as one when one of its items' SKUs offers more than one value
            product(data, "3001").getAsJsonArray("Skus").get(0).getAsJsonObject().getAsJsonObject("Variations").getAsJsonArray("Volume").add("355 ml");
        });
        Activity product = open("chips");
        waitFor("the kit's items", () -> find(product.findViewById(R.id.product_container), "Garrafa 2 L") != null);
        choose(product, "Garrafa 2 L", "Garrafa 600 ml");
        tap(product.findViewById(R.id.product_footer_price), "Comprar");

        waitFor("the cart", product::isFinishing);
        // The cart lists the SKUs in the kit's item order, 1001 then 3001.
        assertEquals(Arrays.asList("1001-2", "3001-2"), skuIds(CartManager.INSTANCE.getCart().getItems()));
    }

    @Test
    public void aProductSoldInTheShopsOnlyIsBoughtAfterTheWarning() throws Exception {
        // Flagging the first seller of 4001's first SKU as retail-store-only changes the buy
        // button's label, and the purchase goes through only after OK on the warning dialog.
        AppDriver.start(data -> product(data, "4001").getAsJsonArray("Skus").get(0).getAsJsonObject()
                .getAsJsonArray("Sellers").get(0).getAsJsonObject().addProperty("RetailStoreOnly", true));
        Activity product = open("amendoim");
        tap(product.findViewById(R.id.product_footer_price), product.getString(R.string.label_product_retail_store_only));
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), product.getString(android.R.string.ok));

        waitFor("the cart", product::isFinishing);
        assertEquals(Arrays.asList("4001-1"), skuIds(CartManager.INSTANCE.getCart().getItems()));
    }

    @Test
    public void theQuantityButtonSetsTheCartsQuantityOfASingleSku() throws Exception {
        // With the mutable quantity button on, each + and − changes the cart at once, and the
        // shown count follows it. The minus is the Unicode minus sign and is matched exactly. The
        // last − removes the line instead of leaving it at zero.
        AppDriver.start(data -> AppDriver.setConfig(data, "shouldShowMutableQuantityButton", new JsonPrimitive(true)));
        Activity product = open("amendoim");
        View quantity = product.findViewById(R.id.product_buy_quantity);
        tap(quantity, "+");
        waitFor("one in the cart", () -> texts(quantity).contains("1"));
        tap(quantity, "+");
        waitFor("two in the cart", () -> texts(quantity).contains("2"));
        assertEquals(2, CartManager.INSTANCE.getCart().getItems().get(0).getQuantity());
        tap(quantity, "−");
        waitFor("one again", () -> texts(quantity).contains("1"));
        tap(quantity, "−");
        waitFor("none in the cart", () -> CartManager.INSTANCE.getCart().getItems().isEmpty());
    }

    /**
     * Keeps the cart's order, which the kit, look and store-only tests compare against.
     */
    private static List<String> skuIds(List<CartItem> lines) {
        List<String> ids = new ArrayList<>();
        lines.forEach(line -> ids.add(line.getSkuId()));
        return ids;
    }

    @Test
    public void theGiftShowsOnThePageAndTheChosenQuantityOnTheCartLine() throws Exception {
        // hasSelectQuantity makes Comprar open a quantity dialog; one + takes it from 1 to 2.
        AppDriver.start(data -> AppDriver.setConfig(data, "hasSelectQuantity", new JsonPrimitive(true)));
        Activity product = open("cabernet");
        waitFor("the gift", () -> texts(product.findViewById(R.id.product_container)).contains("Saca-rolhas de brinde"));
        tap(product.findViewById(R.id.product_footer_price), "Comprar");
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        tap(dialog, "+");
        tap(dialog, product.getString(R.string.label_add_to_cart));

        waitFor("the cart", product::isFinishing);
        CartItem line = CartManager.INSTANCE.getCart().getItems().get(0);
        assertEquals(2, line.getQuantity());
        // A cart row view built straight from the line shows the count and the total, 2 × the
        // line's price.
        MibevelSmallCartProductView view = new MibevelSmallCartProductView(product);
        view.setCartProduct(line);
        assertEquals(Arrays.asList("Vinho Tinto Cabernet Vale Sul", "2 produtos", "2 produtos x " + PriceFormatter.format(line.getPrice()),
                PriceFormatter.format(2 * line.getPrice())), texts(view));
    }

    @Test
    public void theCategorysVitrineListsItsProductsInTheStoresOrder() throws Exception {
        AppDriver.start(data -> {
            // Adding a detail order of type 16 and setting InfiniteScrollOrderBy puts an infinite
            // vitrine on the page. Its position is not assumed, so the container's children are
            // scanned for it.
            JsonObject orders = AppDriver.config(data, "orderViewsInProdut");
            orders.addProperty("InfiniteScrollOrderBy", 1);
            orders.getAsJsonArray("ProductDetailOrders").add(new Gson().toJsonTree(Map.of("Type", 16, "Order", 10, "Active", true)));
        });
        Activity product = open("pilsen");
        ViewGroup container = product.findViewById(R.id.product_container);
        View vitrine = null;
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof MibevelInfiniteVitrine) vitrine = container.getChildAt(i);
        }
        // Copying the result into an effectively final variable lets the lambda read it.
        View shown = vitrine;
        waitFor("the vitrine", () -> texts(shown).contains("Cerveja Pilsen Mibevel"));
        // Only texts starting with "Cerveja " are compared, so prices and other labels do not
        // count. The expected order puts the page's own product last.
        assertEquals(Arrays.asList("Cerveja IPA Serra Alta", "Cerveja Weiss Serra Alta", "Cerveja Puro Malte Mibevel", "Cerveja sem Álcool Mibevel",
                "Cerveja Pilsen Mibevel"), texts(shown).stream().filter(text -> text.startsWith("Cerveja ")).collect(Collectors.toList()));
    }

    @Test
    public void thePageFavouritesSharesAndCallsTheStore() throws Exception {
        Activity product = open("camiseta");
        View page = product.findViewById(R.id.product_coordinator);
        product.findViewById(R.id.product_favorite).performClick();
        // The favourite button stores the product on the backend, so the check reads the backend's
        // list through favorites rather than local state.
        waitFor("the favourite on the backend", () -> favorites(product).contains("5001"));
        Product other = new Product();
        other.setRealId("1001");
        // A one-element array lets the anonymous callback set a flag that the waiting lambda
        // reads.
        boolean[] refused = {false};
        FavoriteManager.remove(product, other, new FavoriteManager.Waiter() {
            @Override
            public void onSuccess(Cache.Favorites favorites) { }

            @Override
            public void onFailure(MibevelError error) {
                refused[0] = true;
            }
        });
        waitFor("the refusal", () -> refused[0]);
        // Removing 1001 must end in onFailure, and afterwards the local check still reports it as
        // not a favourite.
        assertFalse(FavoriteManager.has(product, other));

        tap(page, "Compartilhar");
        // The share goes through a chooser, so the send intent itself is the EXTRA_INTENT inside
        // the started one.
        Intent share = nextStarted("the share").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Olha o que encontrei na Mibevel: mibevel://product/5001", share.getStringExtra(Intent.EXTRA_TEXT));

        tap(page, "Fale conosco");
        PopupMenu contacts = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("WhatsApp", contacts.getMenu().getItem(0).getTitle().toString());
        // Robolectric only records the popup, so its first item is picked by calling the click
        // listener directly.
        shadowOf(contacts).getOnMenuItemClickListener().onMenuItemClick(contacts.getMenu().getItem(0));
        assertEquals("http://api.whatsapp.com/send?phone=+5511900000000&text=", nextStarted("WhatsApp").getDataString());
    }

    @Test
    public void theContactMenuDialsTheSecondPhone() throws Exception {
        // Four messaging contacts and two phone contacts are seeded, and the test relies on menu
        // item id 5 being the sixth contact, the second phone.
        AppDriver.start(data -> {
            JsonArray contacts = new JsonArray();
            for (String value : Arrays.asList("5511900000001", "5511900000002", "5511900000003", "5511900000004")) {
                contacts.add(new Gson().toJsonTree(Map.of("Title", "WhatsApp", "Description", "", "Type", 2, "Value", value)));
            }
            for (String value : Arrays.asList("1130001001", "1130001002")) {
                contacts.add(new Gson().toJsonTree(Map.of("Title", "Telefone", "Description", "", "Type", 0, "Value", value)));
            }
            data.getAsJsonObject("StorePreference").add("Contacts", contacts);
        });
        Activity product = open("camiseta");
        tap(product.findViewById(R.id.product_coordinator), "Fale conosco");
        PopupMenu contacts = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(contacts).getOnMenuItemClickListener().onMenuItemClick(contacts.getMenu().findItem(5));
        assertEquals("tel:1130001002", nextStarted("the dialler").getDataString());
    }

    /** The favourites the backend keeps for this app. */
    private static List<String> favorites(Activity activity) {
        // Asks the favourite service directly and blocks until one of the callbacks answers. An
        // error ends the wait with an empty list rather than failing, and an interrupted wait
        // becomes an AssertionError.
        List<String> ids = new ArrayList<>();
        boolean[] answered = {false};
        FavoriteService.getInstance(activity).getFavoritesId(new FavoriteCallback.FavoritesReturn() {
            @Override
            public void returnSuccess(List<? extends Favorite> result) {
                result.forEach(favorite -> ids.add(favorite.getRealProductId()));
                answered[0] = true;
            }

            @Override
            public void returnError(MibevelError error) {
                answered[0] = true;
            }
        });
        try {
            waitFor("the favourites", () -> answered[0]);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return ids;
    }

    @Test
    public void notifyMeSendsTheEmailForASoldOutSizeAndRefusesABadOne() throws Exception {
        Activity product = open("camiseta");
        // The notify-me entry on the page opens its own screen, which takes a colour and an email.
        tap(product.findViewById(R.id.product_container), "Avise-me");
        Intent intent = nextStarted("notify me");
        assertEquals(NotifyMeActivity.class.getName(), intent.getComponent().getClassName());
        Activity notify = launch(intent);
        View screen = notify.findViewById(android.R.id.content);
        tap(screen, "Branca");
        EditText email = notify.findViewById(R.id.notify_me_email);
        // An address without a domain sets an error on the field and keeps the screen open; a full
        // address sends the notice and finishes the screen.
        email.setText("cliente@");
        tap(screen, "Enviar");
        assertEquals(notify.getString(R.string.error_invalid_email_format), email.getError().toString());

        email.setText("cliente@exemplo.com.br");
        tap(screen, "Enviar");
        waitFor("the notice", notify::isFinishing);
    }

    @Test
    public void theRatingsShowTheirSummaryAndOpenPageByPage() throws Exception {
        Activity product = open("camiseta");
        tap(product.findViewById(R.id.product_container), product.getString(R.string.see_all_avaliations));
        Intent intent = nextStarted("the ratings");
        assertEquals("5001", intent.getStringExtra(ProductRatingsActivity.PRODUCT_ID));
        ProductRatingsActivity ratings = (ProductRatingsActivity) launch(intent);
        SuperRecyclerView list = ratings.findViewById(R.id.product_rating_view);
        // The first page holds 5 ratings out of the 7 the page announces; asking for more loads
        // the other two, which brings the adapter to 7.
        assertEquals(5, list.getAdapter().getItemCount());

        ratings.onMoreAsked(5, 1, 4);
        waitFor("the second page", () -> list.getAdapter().getItemCount() == 7);
    }

    @Test
    public void takeMorePayLessListsTheTiersStillOn() throws Exception {
        Activity product = open("pilsen");
        View page = product.findViewById(R.id.product_container);
        // The tier for 6 or more at 3.49 must show, and exactly one text may match the tier
        // pattern, so tiers that are no longer on stay hidden.
        String tier = product.getString(R.string.label_take_more_pay_less, 6, PriceFormatter.format(3.49f));
        waitFor("the quantity prices", () -> texts(page).contains(tier));
        assertEquals(1, texts(page).stream().filter(text -> text.matches("Leve \\d+ ou mais.*")).count());
    }

    @Test
    public void theSizeChartOpensSizeBaysPage() throws Exception {
        Activity product = open("camiseta");
        // The size chart entry opens SizeBayActivity, whose web view loads the product's chart
        // page with disableCloseApp set to true in its query.
        tap(product.findViewById(R.id.product_container), "Tabela de medidas");
        Intent chart = nextStarted("the size chart");
        assertEquals(SizeBayActivity.class.getName(), chart.getComponent().getClassName());
        WebView web = launch(chart).findViewById(R.id.web_view);
        assertEquals("http://127.0.0.1:8089/sizebay/chart/5001?disableCloseApp=true", shadowOf(web).getLastLoadedUrl());
    }
}
