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
        AppDriver.start(data -> { });
    }

    @After
    public void tearDown() {
        AppDriver.stop();
    }

    @Test
    public void theMenusCategoriesOpenTheTreeAndACategoryItsChildren() throws Exception {
        Activity home = AppDriver.startToHome();
        DrawerLayout drawer = home.findViewById(R.id.nav_menu_drawer);
        drawer.openDrawer(GravityCompat.START, false);
        tap(home.findViewById(R.id.nav_menu_nav_view), "Categorias");

        Intent tree = nextStarted("the categories");
        assertEquals(CategoryActivity.class.getName(), tree.getComponent().getClassName());
        Activity categories = launch(tree);
        RecyclerView list = categories.findViewById(R.id.category_view);
        AppDriver.waitFor("the category tree", () -> list.getChildCount() > 0);
        assertEquals(Arrays.asList("Bebidas", "Mercearia"), texts(list));

        tap(list, "Bebidas");
        Activity drinks = launch(nextStarted("the subcategories"));
        assertEquals("Bebidas", drinks.getTitle().toString());
        assertEquals(Arrays.asList("Cervejas", "Vinhos", "Refrigerantes"), texts(drinks.findViewById(R.id.category_view)));
    }
}
