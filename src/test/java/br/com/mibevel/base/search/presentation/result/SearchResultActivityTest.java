/*
 * Drives the search results screen under Robolectric, opening it through a type-1 redirect from
 * home and then working the order dialog, the facet screen and scrolling. setUp and tearDown start
 * and stop AppDriver around every test. The results and list fields are set only by openResults,
 * so each test calls it before anything else. The expected names, totals and counts come from the
 * data AppDriver serves; for example, "/bebidas?map=c" yields twelve products.
 */
package br.com.mibevel.base.search.presentation.result;

import static br.com.mibevel.AppDriver.launch;
import static br.com.mibevel.AppDriver.nextStarted;
import static br.com.mibevel.AppDriver.tap;
import static br.com.mibevel.AppDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.mibevel.AppDriver;
import br.com.mibevel.base.R;
import br.com.mibevel.provider.model.Redirect;
import br.com.mibevel.provider.model.SearchCriteria;
import br.com.mibevel.redirect.utils.RedirectEvaluator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SearchResultActivityTest {
    /**
     * Set by openResults and then read by total and firstProduct.
     */
    private Activity results;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        AppDriver.start(data -> { });
    }

    @After
    public void tearDown() {
        AppDriver.stop();
    }

    /** The results of a redirect of type 1, as a menu or a banner opens them. */
    private void openResults(String title, String apiQuery) throws Exception {
        Activity home = AppDriver.startToHome();
        Redirect redirect = new Redirect(1);
        redirect.setTitle(title);
        redirect.setSearchCriteria(new SearchCriteria());
        redirect.getSearchCriteria().setApiQuery(apiQuery);
        // The evaluator starts the next activity from home, so the results receive the redirect's
        // title and criteria the way the app passes them; the test then picks up and launches that
        // intent.
        RedirectEvaluator.evaluate(home, redirect);
        results = launch(nextStarted("the results"));
        list = results.findViewById(R.id.search_result_list);
        // Either condition ends the wait, so a search without products returns here instead of
        // timing out.
        AppDriver.waitFor("the first page", () -> list.getChildCount() > 0 || results.findViewById(R.id.search_result_empty).isShown());
    }

    private String total() {
        return ((TextView) results.findViewById(R.id.search_result_total)).getText().toString();
    }

    private String firstProduct() {
        return ((TextView) list.getChildAt(0).findViewById(R.id.search_product_name)).getText().toString();
    }

    @Test
    public void resultsAreSortedAndNarrowedByAFacet() throws Exception {
        openResults("Bebidas", "/bebidas?map=c");
        assertEquals("Bebidas", results.getTitle().toString());
        assertEquals("12 produtos", total());

        results.findViewById(R.id.search_result_order).performClick();
        Dialog order = ShadowDialog.getLatestDialog();
        // The option is picked first and then applied with the button labelled by
        // R.string.ordenation; the wait expects the dearest product on top.
        tap(order.getWindow().getDecorView(), "Maior preço");
        tap(order.getWindow().getDecorView(), results.getString(R.string.ordenation));
        AppDriver.waitFor("the dearest first", () -> "Vinho Tinto Reserva Vale Sul".equals(firstProduct()));

        results.findViewById(R.id.search_result_filter).performClick();
        // The facet screen is started for a result, so its intent is kept both to launch it and to
        // hand its result code and data back through receiveResult.
        ShadowActivity.IntentForResult filter = shadowOf(results).getNextStartedActivityForResult();
        Activity facets = launch(filter.intent);
        ExpandableListView groups = facets.findViewById(R.id.facet_expandable);
        AppDriver.waitFor("the facets", () -> groups.getExpandableListAdapter() != null);
        // The group at index 1 is "Marca"; its brands appear only after expanding it, so they are
        // awaited before "Vale Sul" is tapped.
        assertEquals("Marca", texts(groups).get(1));
        groups.expandGroup(1);
        AppDriver.waitFor("the brands", () -> texts(groups).contains("Vale Sul"));
        tap(groups, "Vale Sul");
        facets.findViewById(R.id.facet_button).performClick();
        shadowOf(results).receiveResult(filter.intent, shadowOf(facets).getResultCode(), shadowOf(facets).getResultIntent());

        // The brand filter takes the total from twelve to three, the earlier price order still
        // puts the reserve wine first, and "Vale Sul" is the only applied filter shown.
        AppDriver.waitFor("the brand's products", () -> "3 produtos".equals(total()));
        assertEquals(Arrays.asList("Vale Sul"), texts(results.findViewById(R.id.search_result_filter_list)));
        assertEquals("Vinho Tinto Reserva Vale Sul", firstProduct());
    }

    @Test
    public void moreProductsLoadAtTheEndOfTheListUpToTheLastPage() throws Exception {
        openResults("Bebidas", "/bebidas?map=c");
        assertEquals(SearchResultPresenter.PAGE_SIZE, list.getAdapter().getItemCount());

        // Reaching the last row of a full first page asks for the next page; a total of 12 means
        // the second page held 12 - PAGE_SIZE products.
        list.scrollToPosition(SearchResultPresenter.PAGE_SIZE - 1);
        AppDriver.waitFor("the second page", () -> list.getAdapter().getItemCount() == 12);

        // At index 11 all twelve products are already listed, so after idling the main looper the
        // loading view stays gone and no rows are added.
        list.scrollToPosition(11);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, results.findViewById(R.id.search_result_loading_more).getVisibility());
        assertEquals(12, list.getAdapter().getItemCount());
    }

    @Test
    public void aNewOrderWhileTheNextPageLoadsListsOnlyTheNewFirstPage() throws Exception {
        openResults("Bebidas", "/bebidas?map=c");
        list.scrollToPosition(SearchResultPresenter.PAGE_SIZE - 1);
        View loadingMore = results.findViewById(R.id.search_result_loading_more);
        // Once the loading view shows, the second-page request is still in flight when the new
        // order is applied.
        AppDriver.waitFor("the second page asked for", loadingMore::isShown);
        list.scrollToPosition(0);

        results.findViewById(R.id.search_result_order).performClick();
        Dialog order = ShadowDialog.getLatestDialog();
        tap(order.getWindow().getDecorView(), "Maior preço");
        tap(order.getWindow().getDecorView(), results.getString(R.string.ordenation));
        // After all replies are handled, only PAGE_SIZE rows remain with the dearest product
        // first, so the old order's second page was not appended.
        AppDriver.waitForReplies();
        assertEquals(SearchResultPresenter.PAGE_SIZE, list.getAdapter().getItemCount());
        assertEquals("Vinho Tinto Reserva Vale Sul", firstProduct());
    }

    @Test
    public void aSearchWithoutProductsShowsThePlaceholder() throws Exception {
        // This category gets no products, so openResults returns on the placeholder rather than on
        // rows.
        openResults("Espumantes", "/bebidas/espumantes?map=c,c");
        assertEquals(View.VISIBLE, results.findViewById(R.id.search_result_empty).getVisibility());
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
