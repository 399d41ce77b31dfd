/*
 * Robolectric tests of the album screen, each starting AppDriver with nothing added to its data
 * and reaching home before opening an album by its drawer title. One test pages through a photo
 * album and checks that the adapter grows in batches as later pages are reached, that the page
 * label follows, and that sharing sends the album title with the current photo's address. The
 * other opens an event album shown as a web page and feeds its product links to the activity,
 * checking that only a link with an id opens the product's sku dialog and that confirming it puts
 * that product in the cart.
 */
package br.com.mibevel.album;

import static br.com.mibevel.AppDriver.nextStarted;
import static br.com.mibevel.AppDriver.openFromDrawer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import br.com.mibevel.AppDriver;
import br.com.mibevel.album.presentation.detail.AlbumDetailActivity;
import br.com.mibevel.cart.manager.CartRepository;
import br.com.mibevel.product.dialog.ChooseQuantitySkuDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
    /**
     * Home activity reached in setUp; each test opens its album from its drawer.
     */
    private Activity home;

    @Before
    public void setUp() throws Exception {
        AppDriver.start(data -> { });
        home = AppDriver.startToHome();
    }

    @After
    public void tearDown() {
        // Runs after every test, also a failing one, so the next test's start begins from a
        // stopped driver.
        AppDriver.stop();
    }

    @Test
    public void anAlbumLoadsMoreAsTheUserPagesAndSharesAPhoto() throws Exception {
        Activity album = openFromDrawer(home, "Lookbook Verão");
        ViewPager pager = album.findViewById(R.id.album_base_detail_pager);
        // The first load gives four photos; waitFor polls until the adapter holds them.
        AppDriver.waitFor("the first photos", () -> pager.getAdapter().getCount() == 4);
        assertEquals("Lookbook Verão", album.getTitle().toString());
        assertEquals("1", ((TextView) album.findViewById(R.id.album_base_detail_page)).getText().toString());

        // Reaching the second page brings the next batch (4 to 8); page index 5 then brings the
        // last two, for 10 in all.
        pager.setCurrentItem(1);
        AppDriver.waitFor("the second page of photos", () -> pager.getAdapter().getCount() == 8);
        pager.setCurrentItem(5);
        AppDriver.waitFor("the last photos", () -> pager.getAdapter().getCount() == 10);
        pager.setCurrentItem(9);
        // The label is one-based: item index 9 shows "10".
        assertEquals("10", ((TextView) album.findViewById(R.id.album_base_detail_page)).getText().toString());

        Menu menu = ((Toolbar) album.findViewById(R.id.toolbar)).getMenu();
        // The toolbar's first item is share; performIdentifierAction runs it as a tap would.
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        // The started intent is a chooser, so the shared text is read from the intent it wraps in
        // EXTRA_INTENT: album title, a space, then the address of photo 10.
        Intent share = nextStarted("the share chooser").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Lookbook Verão http://127.0.0.1:8089/images/verao-10.png", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aPagesProductLinkAddsTheChosenSkuToTheCart() throws Exception {
        // Cast so that handleCustomUri can be called directly, as the page's web view would.
        AlbumDetailActivity album = (AlbumDetailActivity) openFromDrawer(home, "Festa da Cerveja");
        ViewPager pager = album.findViewById(R.id.album_base_detail_pager);
        AppDriver.waitFor("the event's page", () -> pager.getAdapter().getCount() == 1);

        // a web page has no photo to share, and a link without an id searches nothing
        Menu menu = ((Toolbar) album.findViewById(R.id.toolbar)).getMenu();
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        album.handleCustomUri(Uri.parse("mibevel://product?id={}"));
        // The latest dialog may be null when nothing was ever shown, so either case passes.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

        // the page's link, as its web view hands it on
        album.handleCustomUri(Uri.parse("mibevel://product?id={1001}"));
        // The id inside the braces names the product; its dialog appears once the product has
        // loaded.
        AppDriver.waitFor("the product's dialog", () -> ShadowDialog.getLatestDialog() instanceof ChooseQuantitySkuDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Cerveja Pilsen Mibevel", ((TextView) dialog.findViewById(br.com.mibevel.product.R.id.choose_quantity_sku_name)).getText().toString());
        dialog.findViewById(br.com.mibevel.product.R.id.choose_quantity_sku_confirm).performClick();

        AppDriver.waitFor("the cart", () -> !dialog.isShowing());
        // The cart's first line carries the id from the link.
        assertEquals("1001", CartRepository.getInstance().getCart().getItems().get(0).getRealId());
    }
}
