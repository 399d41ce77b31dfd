/*
 * Drives the shopping lists: the client's own lists, the store's lists on the second tab, a list's
 * detail screen, and adding a product from its page. Each test starts its own driver, through open
 * or inline, since one test runs logged out. The text helper flattens all texts of a screen into
 * one string, so a single contains check covers both the rows' content and their order.
 * waitForReplies follows each action that sends a request, before its results are read.
 */
package br.com.mibevel.base;

import static br.com.mibevel.AppDriver.launch;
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
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.mibevel.AppDriver;
import br.com.mibevel.cart.manager.CartManager;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ShoppingListTest {

    @After
    public void tearDown() {
        AppDriver.stop();
    }

    /** The shopping lists from home's drawer, logged in as Maria unless logged out. */
    private static ShoppingListsActivity open(boolean logIn) throws Exception {
        AppDriver.start(data -> { });
        Activity home = AppDriver.openHome();
        if (logIn) {
            AppDriver.logIn(home, "maria@mibevel.com.br");
        }
        ShoppingListsActivity lists = (ShoppingListsActivity) openFromDrawer(home, "Listas de compras");
        // The lists load asynchronously and are drained here, so callers read them right away.
        waitForReplies();
        return lists;
    }

    private static String text(Activity screen) {
        // The texts list prints as "[a, b, ...]" with ", " between entries; non-breaking spaces,
        // as in "R$ 7,99", become plain spaces so expected strings can use ordinary ones.
        return texts(screen.getWindow().getDecorView()).toString().replace('\u00a0', ' ');
    }

    private static String cartSkus() {
        // Each cart line is written as skuId "x" quantity, joined by ", "; one line of SKU 3002-1
        // with quantity 5 gives "3002-1x5".
        return CartManager.INSTANCE.getCart().getItems().stream().map(item -> item.getSkuId() + "x" + item.getQuantity()).collect(Collectors.joining(", "));
    }

    @Test
    public void loggedOutTheListsAskToLogIn() throws Exception {
        ShoppingListsActivity lists = open(false);
        tap(lists.getWindow().getDecorView(), "Entrar");
        AppDriver.confirmDialog();
        assertEquals("br.com.mibevel.base.LoginActivity", nextStarted("the log-in").getComponent().getClassName());
    }

    @Test
    public void myListsAreCreatedAndDeleted() throws Exception {
        ShoppingListsActivity lists = open(true);
        ListView list = lists.findViewById(R.id.shopping_lists_lv);
        // The screen's full text is the failure message, so a mismatch shows what was actually
        // rendered.
        assertTrue(text(lists), text(lists).contains("Compra do mês, 2 produtos"));

        tap(lists.getWindow().getDecorView(), "Criar lista");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Creating a list with no name is refused with a toast and the dialog stays open for the
        // name.
        dialog.findViewById(R.id.shopping_lists_create_btn).performClick();
        assertEquals("Dê um nome à lista", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.shopping_list_add_list_text)).setText("Festa junina");
        dialog.findViewById(R.id.shopping_lists_create_btn).performClick();
        waitFor("the new list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertTrue(text(lists), text(lists).contains("Festa junina"));

        // Deletes the new second row; the count returns from 2 to 1 after the reply.
        list.getChildAt(1).findViewById(R.id.adapter_shopping_lists_delete).performClick();
        waitFor("the list deleted", () -> list.getAdapter().getCount() == 1);
    }

    @Test
    public void aListsQuantityChangeIsSentOnceAndItsChosenLinesGoToTheCart() throws Exception {
        ShoppingListsActivity lists = open(true);
        tap(lists.findViewById(R.id.shopping_lists_lv), "Compra do mês");
        Activity detail = launch(nextStarted("the list"));
        waitForReplies();
        assertTrue(text(detail), text(detail).contains("Refrigerante Guaraná Costa Azul, R$ 7,99, 3, Remover produto, Cerveja Puro Malte Mibevel, R$ 4,59, 12, Remover produto, "
                + "Selecionar todos, 2 de 2 produtos selecionados, R$ 79,05"));
        RecyclerView products = detail.findViewById(R.id.user_shoplist_recycler);
        // Two taps raise the first line's quantity from 3 to 5; the main looper's clock is then
        // advanced 600 ms so the delayed send runs once for both taps.
        products.getChildAt(0).findViewById(R.id.adapter_user_shoplist_more_quantity).performClick();
        products.getChildAt(0).findViewById(R.id.adapter_user_shoplist_more_quantity).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitForReplies();
        assertEquals("5", ((TextView) products.getChildAt(0).findViewById(R.id.adapter_user_shoplist_quantity)).getText().toString());
        // 5 × 7,99 = 39,95 plus 12 × 4,59 = 55,08 gives 95,03, up from 79,05 at quantity 3.
        assertTrue(text(detail), text(detail).contains("R$ 95,03"));

        ((android.widget.CheckBox) products.getChildAt(1).findViewById(R.id.adapter_user_shoplist_check)).setChecked(false);
        tap(detail.getWindow().getDecorView(), "Comprar selecionados");
        waitForReplies();
        assertEquals("Produtos adicionados ao carrinho", ShadowToast.getTextOfLatestToast());
        assertEquals("3002-1x5", cartSkus());
    }

    @Test
    public void aStoreListIsCopiedIntoMineAndBought() throws Exception {
        ShoppingListsActivity lists = open(true);
        TabLayout tabs = lists.findViewById(R.id.shopping_lists_tabs);
        // Tab 1 holds the store's lists.
        tabs.getTabAt(1).select();
        waitForReplies();
        assertTrue(text(lists), text(lists).contains("Churrasco de domingo, 3 produtos, Total: R$ 78,84, Jantar a dois, 2 produtos, Total: R$ 57,48"));
        tap(lists.findViewById(R.id.shopping_lists_store_rv), "Churrasco de domingo");
        Activity detail = launch(nextStarted("the store's list"));
        waitForReplies();
        assertTrue(text(detail), text(detail).contains("3 de 3 produtos selecionados, R$ 78,84"));

        // The menu item copies the store's list into the client's own lists once confirmed.
        shadowOf(detail).clickMenuItem(R.id.menu_add_to_list_item);
        AppDriver.confirmDialog();
        waitForReplies();
        assertEquals("Lista criada", ShadowToast.getTextOfLatestToast());
        tabs.getTabAt(0).select();
        waitForReplies();
        // The own lists now show the copied list after the existing one.
        assertTrue(text(lists), text(lists).contains("Compra do mês, 2 produtos, Total: R$ 79,05, Excluir, Churrasco de domingo, 3 produtos, Total: R$ 78,84"));

        // The detail screen is still open, and all three of its lines are still selected, so all
        // three go to the cart.
        tap(detail.getWindow().getDecorView(), "Comprar selecionados");
        waitForReplies();
        assertEquals("1001-1x12, 3001-2x2, 4001-1x2", cartSkus());
    }

    @Test
    public void theProductPageAddsItsSkuToTheChosenList() throws Exception {
        AppDriver.start(data -> { });
        Activity home = AppDriver.openHome();
        AppDriver.logIn(home, "maria@mibevel.com.br");
        br.com.mibevel.provider.model.CartItem wine = new br.com.mibevel.provider.model.CartItem();
        wine.setRealId("2001");
        wine.setSkuId("2001-1");
        // Redirecting to PRODUCT with a cart item that carries ids opens the product page for that
        // SKU.
        br.com.mibevel.redirect.RedirectController.INSTANCE.redirect(home, br.com.mibevel.controller.enumeration.ModuleName.PRODUCT, wine);
        Activity product = launch(nextStarted(br.com.mibevel.base.product.ProductActivity.class));
        waitForReplies();

        product.findViewById(R.id.product_add_to_list).performClick();
        // The plus and confirm on the quantity dialog close it, and a list chooser, an
        // AlertDialog, becomes the latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_quantity_sku_plus).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_quantity_sku_confirm).performClick();
        waitForReplies();
        ListView chooser = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Compra do mês", chooser.getAdapter().getItem(0).toString());
        // Choosing the first list adds the SKU and finishes the product screen; the list then
        // counts 3 products.
        chooser.performItemClick(chooser.getChildAt(0), 0, 0);
        waitForReplies();
        assertTrue(product.isFinishing());

        ShoppingListsActivity lists = (ShoppingListsActivity) openFromDrawer(home, "Listas de compras");
        waitForReplies();
        assertTrue(text(lists), text(lists).contains("Compra do mês, 3 produtos, Total: R$ 178,85"));
    }
}
