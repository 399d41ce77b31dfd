/*
 * Drives the catalogue's category screens through the app's drawer with Robolectric and the shared
 * AppDriver helper. AppDriver is started before and stopped after the test. The test follows one
 * path: the drawer entry starts the category screen, a parent category opens its subcategories, a
 * leaf opens the product results, and the search button starts the search screen. Each screen is
 * reached by taking the intent the previous screen started and launching it by hand.
 */
package br.com.mibevel.base;

import static br.com.mibevel.AppDriver.launch;
import static br.com.mibevel.AppDriver.nextStarted;
import static br.com.mibevel.AppDriver.tap;
import static br.com.mibevel.AppDriver.texts;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import br.com.mibevel.AppDriver;
import br.com.mibevel.base.search.presentation.result.SearchResultActivity;
import br.com.mibevel.base.search.presentation.search.SearchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {

    @Before
    public void setUp() throws Exception {
        // The empty consumer leaves the served data as it is.
        AppDriver.start(data -> { });
    }

    @After
    public void tearDown() {
        AppDriver.stop();
    }

    @Test
    public void theMenusCategoriesOpenTheTreeALeafItsProductsAndTheSearch() throws Exception {
        Activity home = AppDriver.startToHome();
        DrawerLayout drawer = home.findViewById(R.id.nav_menu_drawer);
        // Opening the drawer without animation makes its menu tappable at once.
        drawer.openDrawer(GravityCompat.START, false);
        tap(home.findViewById(R.id.nav_menu_nav_view), "Categorias");

        Intent tree = nextStarted("the categories");
        assertEquals(CategoryActivity.class.getName(), tree.getComponent().getClassName());
        Activity categories = launch(tree);
        RecyclerView list = categories.findViewById(R.id.category_view);
        // The tree arrives after a reply, so the list is empty until then.
        AppDriver.waitFor("the category tree", () -> list.getChildCount() > 0);
        assertEquals(Arrays.asList("Bebidas", "Mercearia"), texts(list));

        // A parent category opens another category screen titled with its name and listing its
        // children.
        tap(list, "Bebidas");
        Activity drinks = launch(nextStarted("the subcategories"));
        assertEquals("Bebidas", drinks.getTitle().toString());
        assertEquals(Arrays.asList("Cervejas", "Vinhos", "Refrigerantes"), texts(drinks.findViewById(R.id.category_view)));

        // A leaf category opens the product results instead of another tree level.
        tap(drinks.findViewById(R.id.category_view), "Vinhos");
        Intent wines = nextStarted("the wines");
        assertEquals(SearchResultActivity.class.getName(), wines.getComponent().getClassName());
        Activity results = launch(wines);
        RecyclerView products = results.findViewById(R.id.search_result_list);
        AppDriver.waitFor("the wines", () -> products.getChildCount() > 0);
        assertEquals("Vinhos", results.getTitle().toString());
        // Each product row gives two texts, name then price, so four wines give eight entries.
        assertEquals(Arrays.asList("Vinho Tinto Cabernet Vale Sul", "R$\u00a049,90", "Vinho Tinto Reserva Vale Sul", "R$\u00a089,90",
                "Vinho Branco Chardonnay Vale Sul", "R$\u00a054,90", "Vinho Rosé Costa Azul", "R$\u00a039,90"), texts(products));

        // The search button belongs to the subcategory screen, which is still live.
        drinks.findViewById(R.id.open_search_btn).performClick();
        assertEquals(SearchActivity.class.getName(), nextStarted("the search").getComponent().getClassName());
    }
}
