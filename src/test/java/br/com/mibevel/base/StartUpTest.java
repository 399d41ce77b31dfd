/*
 * Drives the app's start-up under Robolectric through AppDriver. Each test seeds or withholds the
 * data the start needs, launches the splash, and follows the activities the app asks for: it takes
 * each requested intent with nextStarted, checks its target, then launches it itself. setUp starts
 * AppDriver with the seeded data unchanged and tearDown stops it, so a test that needs other data,
 * or none, stops or restarts it first. The tests cover the first-run path through the permission
 * screen to home and its drawer menu, and the retry, error and update placeholders the splash
 * shows when the start cannot go on.
 */
package br.com.mibevel.base;

import static br.com.mibevel.AppDriver.launch;
import static br.com.mibevel.AppDriver.launchApp;
import static br.com.mibevel.AppDriver.nextStarted;
import static br.com.mibevel.AppDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import br.com.mibevel.AppDriver;
import br.com.mibevel.splash.permission.presentation.PermissionActivity;
import br.com.mibevel.utils.ui.widget.MibevelPlaceHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.start(data -> { });
    }

    @After
    public void tearDown() {
        AppDriver.stop();
    }

    @Test
    public void firstRunGoesThroughThePermissionScreenToHome() throws Exception {
        // Robolectric only records the activities the app starts, so every step of the path has to
        // be pulled with nextStarted and launched by hand before the next step can happen.
        launchApp();
        Intent permission = nextStarted("the permission screen");
        assertEquals(PermissionActivity.class.getName(), permission.getComponent().getClassName());

        // Accepting the policy is what sends the app back to the splash, this time as
        // InitializedScreen rather than the first splash.
        AppDriver.acceptPolicy((FragmentActivity) launch(permission));

        Intent splash = nextStarted("the splash again");
        assertEquals(InitializedScreen.class.getName(), splash.getComponent().getClassName());
        launch(splash);

        Intent home = nextStarted("home");
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        Activity homeScreen = launch(home);
        // texts collects every text under a view; the home container must include the store's
        // name, showing home loaded its content.
        assertTrue(texts(homeScreen.findViewById(R.id.activity_container)).contains("Mibevel"));
        DrawerLayout drawer = homeScreen.findViewById(R.id.nav_menu_drawer);
        // Opening the drawer without animation and then polling with waitFor keeps the menu check
        // from running before the drawer is open.
        drawer.openDrawer(GravityCompat.START, false);
        AppDriver.waitFor("the drawer", () -> drawer.isDrawerOpen(GravityCompat.START));
        // the store's menu, less the entries whose module this build lacks
        assertEquals(Arrays.asList(homeScreen.getString(R.string.greeting_make_login), "Início", "Categorias", "Carrinho", "Atendimento", "Quem somos",
                        "Entrar", "Nossas lojas", "Notificações", "Lookbook Verão", "Festa da Cerveja", "Assinaturas", "Listas de compras", "Configurações"),
                texts(homeScreen.findViewById(R.id.nav_menu_nav_view)));
    }

    @Test
    public void anUnreachableBackendOffersToTryAgainAndTheRetryGoesOn() throws Exception {
        // With AppDriver stopped before the launch, the splash cannot load what the start needs,
        // so it must fall back to the retry placeholder.
        AppDriver.stop();
        Activity splash = launchApp();
        MibevelPlaceHolder retry = splash.findViewById(R.id.splash_screen_error_placeholder);
        AppDriver.waitFor("the retry placeholder", () -> retry.getVisibility() == View.VISIBLE);
        assertTrue(texts(retry).contains(splash.getString(R.string.error_loading_app_on_initialized)));

        // AppDriver is restarted before the click so that the retry can succeed; the start then
        // reaches the permission screen just as on a first run.
        AppDriver.start(data -> { });
        retry.getButton().performClick();
        assertEquals(PermissionActivity.class.getName(), nextStarted("the permission screen").getComponent().getClassName());
    }

    @Test
    public void withoutNetworkTheSplashOffersToTryAgain() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline; unlike the cases below, the
        // placeholder is checked right after launch without waitFor, so the splash has to show it
        // while it is being created.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        Activity splash = launchApp();

        MibevelPlaceHolder retry = splash.findViewById(R.id.splash_screen_error_placeholder);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertTrue(texts(retry).contains(splash.getString(R.string.this_was_unexpected)));
        assertEquals(splash.getString(R.string.try_again), retry.getButton().getText().toString());
    }

    @Test
    public void aRefusedConfigurationStopsOnTheErrorPlaceholder() throws Exception {
        // Seeding a different ApiKey makes the start refuse the configuration; the redirect
        // placeholder shows, and the null next-started activity proves the splash does not move
        // on.
        AppDriver.start(data -> data.addProperty("ApiKey", "another-app-key"));

        Activity splash = launchApp();

        MibevelPlaceHolder error = splash.findViewById(R.id.splash_screen_error_redirect_placeholder);
        AppDriver.waitFor("the error placeholder", () -> error.getVisibility() == View.VISIBLE);
        assertTrue(texts(error).contains(splash.getString(R.string.this_was_unexpected_redirect)));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void aRequiredVersionAboveTheAppsAsksForTheUpdate() throws Exception {
        // The seeded required version is set high enough to be above the app's own version, so the
        // splash asks for an update and its button carries the upgrade label instead of a retry.
        AppDriver.start(data -> AppDriver.config(data, "applicationRequiredVersion").addProperty("Version", "10.203.0"));

        Activity splash = launchApp();

        MibevelPlaceHolder update = splash.findViewById(R.id.splash_screen_error_placeholder);
        AppDriver.waitFor("the update placeholder", () -> update.getVisibility() == View.VISIBLE);
        assertTrue(texts(update).contains("Atualize o aplicativo"));
        assertEquals(splash.getString(R.string.label_app_upgrade_button_title), update.getButton().getText().toString());
    }
}
