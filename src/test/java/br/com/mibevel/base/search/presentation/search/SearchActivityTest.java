/*
 * Exercises the search screen opened from home's toolbar, covering suggestions and product
 * previews while typing, submitting a query, the recent and popular lists, and EAN lookups. Each
 * test calls openSearch with its own seed, which is handed to AppDriver.start so the test chooses
 * its data or config. That is why there is no shared setUp; tearDown stops the driver after every
 * test. field returns the SearchView from the toolbar once its menu item exists.
 */
package br.com.mibevel.base.search.presentation.search;

import static br.com.mibevel.AppDriver.launch;
import static br.com.mibevel.AppDriver.nextStarted;
import static br.com.mibevel.AppDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import br.com.mibevel.AppDriver;
import br.com.mibevel.base.R;
import br.com.mibevel.base.product.ProductActivity;
import br.com.mibevel.base.search.presentation.result.SearchResultActivity;
import br.com.mibevel.provider.model.Product;
import br.com.mibevel.provider.model.SearchCriteria;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @After
    public void tearDown() {
        AppDriver.stop();
    }

    /** The search screen as home's toolbar opens it. */
    private Activity openSearch(Consumer<JsonObject> seed) throws Exception {
        AppDriver.start(seed);
        Activity home = AppDriver.startToHome();
        Menu toolbar = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
        // The search icon must be visible on home's toolbar before its action is triggered, and
        // the intent it starts must target SearchActivity.
        assertTrue(toolbar.findItem(R.id.menu_item_search).isVisible());
        toolbar.performIdentifierAction(R.id.menu_item_search, 0);
        Intent search = nextStarted("the search");
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        return launch(search);
    }

    private static SearchView field(Activity search) throws InterruptedException {
        Toolbar toolbar = search.findViewById(R.id.toolbar);
        // Awaited because the search menu item can be absent right after the activity is launched.
        AppDriver.waitFor("the search field", () -> toolbar.getMenu().findItem(R.id.menu_search_item) != null);
        return (SearchView) toolbar.getMenu().findItem(R.id.menu_search_item).getActionView();
    }

    @Test
    public void typingSuggestsThenShowsProductsAndSubmittingOpensTheResults() throws Exception {
        Activity search = openSearch(data -> { });
        SearchView field = field(search);
        RecyclerView list = search.findViewById(R.id.search_list);

        // setQuery with false only changes the text, so the list reacts to typing; true also
        // submits, as used further down.
        field.setQuery("espuma", false);
        AppDriver.waitFor("the suggestions", () -> list.getChildCount() > 0);
        assertEquals("Sugestões", ((TextView) search.findViewById(R.id.search_list_title)).getText().toString());
        // A partial word yields suggestions titled "Sugestões", here the single term "espumante".
        // A word like "tinto" switches the list to products, each giving a name and then a price
        // with a non-breaking space after "R$".
        assertEquals(Arrays.asList("espumante"), texts(list));

        field.setQuery("tinto", false);
        AppDriver.waitFor("the products", () -> texts(list).contains("Vinho Tinto Reserva Vale Sul"));
        assertEquals(Arrays.asList("Vinho Tinto Cabernet Vale Sul", "R$\u00a049,90", "Vinho Tinto Reserva Vale Sul", "R$\u00a089,90"), texts(list));

        field.setQuery("tinto", true);
        Intent results = nextStarted("the results");
        assertEquals(SearchResultActivity.class.getName(), results.getComponent().getClassName());
        // Submitting starts the results with the criteria serialized as JSON under
        // "ExtraCriteria", and their query is the typed text.
        assertEquals("tinto", new Gson().fromJson(results.getStringExtra("ExtraCriteria"), SearchCriteria.class).getQuery());
    }

    @Test
    public void theRecentSearchesKeepTheFiveLatestOnceEach() throws Exception {
        SearchView field = field(openSearch(data -> { }));
        // There are seven submits, with "vinho" twice. The list keeps the latest first, moves a
        // repeated query to the front instead of adding it again, and holds five entries, so
        // "cerveja", the oldest, falls off.
        for (String query : new String[]{"cerveja", "vinho", "cola", "tônica", "amendoim", "chips", "vinho"}) {
            field.setQuery(query, true);
        }

        // Relaunching the screen with an empty field shows the stored recent searches under
        // "Buscas recentes".
        Activity again = launch(new Intent(field.getContext(), SearchActivity.class));
        assertEquals("Buscas recentes", ((TextView) again.findViewById(R.id.search_list_title)).getText().toString());
        List<String> recent = texts(again.findViewById(R.id.search_list));
        // Each recent row also shows a ✕ remove control whose text appears among the row texts, so
        // those entries are dropped before comparing.
        recent.removeIf("✕"::equals);
        assertEquals(Arrays.asList("vinho", "chips", "amendoim", "tônica", "cola"), recent);

        // searched again, "tônica" goes first; a double tap on its ✕ removes it once
        field.setQuery("tônica", true);
        RecyclerView list = launch(new Intent(field.getContext(), SearchActivity.class)).findViewById(R.id.search_list);
        // After the new submit, row 0 holds "tônica"; clicking its ✕ twice still leaves the other
        // four entries in order.
        View remove = list.getChildAt(0).findViewById(R.id.search_text_remove);
        remove.performClick();
        remove.performClick();
        recent = texts(launch(new Intent(field.getContext(), SearchActivity.class)).findViewById(R.id.search_list));
        recent.removeIf("✕"::equals);
        assertEquals(Arrays.asList("vinho", "chips", "amendoim", "cola"), recent);
    }

    @Test
    public void thePopularSearchesAreTheMostSearchedFirst() throws Exception {
        // The seed turns on the popular list through the config flag, and the expected order runs
        // from most searched down.
        Activity search = openSearch(data -> AppDriver.setConfig(data, "showPopularListOnSearch", new JsonPrimitive(true)));
        RecyclerView list = search.findViewById(R.id.search_list);
        AppDriver.waitFor("the popular searches", () -> list.getChildCount() > 0);
        assertEquals("Mais buscados", ((TextView) search.findViewById(R.id.search_list_title)).getText().toString());
        assertEquals(Arrays.asList("cerveja", "vinho tinto", "refrigerante", "espumante", "amendoim", "ipa"), texts(list));
    }

    @Test
    public void anEanFindsNoneOneOrSeveralProducts() throws Exception {
        // two products sold under one code
        Activity search = openSearch(data -> data.getAsJsonArray("Products").get(1).getAsJsonObject()
                .getAsJsonArray("Skus").get(0).getAsJsonObject().addProperty("Ean", "7891000100101"));
        SearchView field = field(search);

        // The number of products carrying a code decides the outcome. None shows the not-found
        // toast, one opens ProductActivity with the product as JSON under "Product", and several
        // open the results. The seed gave the second product's first SKU the last code, hence "2
        // produtos".
        field.setQuery("7890000000000", true);
        AppDriver.waitFor("the not-found message", () -> ShadowToast.getLatestToast() != null);
        assertEquals(search.getString(R.string.search_product_not_found), ShadowToast.getTextOfLatestToast());

        field.setQuery("7891000100309", true);
        Intent product = nextStarted("the product");
        assertEquals(ProductActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("Cerveja Weiss Serra Alta", new Gson().fromJson(product.getStringExtra("Product"), Product.class).getName());

        field.setQuery("7891000100101", true);
        Intent results = nextStarted("the results");
        Activity found = launch(results);
        // The results are launched by hand, and their first rows are awaited before the total is
        // read.
        AppDriver.waitFor("the products", () -> ((RecyclerView) found.findViewById(R.id.search_result_list)).getChildCount() > 0);
        assertEquals("2 produtos", ((TextView) found.findViewById(R.id.search_result_total)).getText().toString());
    }
}
