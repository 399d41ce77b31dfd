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
import androidx.recyclerview.widget.RecyclerView;

import br.com.mibevel.AppDriver;
import br.com.mibevel.splash.permission.presentation.PermissionActivity;
import br.com.mibevel.utils.ui.widget.MibevelPlaceHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        launchApp();
        Intent permission = nextStarted("the permission screen");
        assertEquals(PermissionActivity.class.getName(), permission.getComponent().getClassName());

        AppDriver.acceptPolicy((FragmentActivity) launch(permission));

        Intent splash = nextStarted("the splash again");
        assertEquals(InitializedScreen.class.getName(), splash.getComponent().getClassName());
        launch(splash);

        Intent home = nextStarted("home");
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        Activity homeScreen = launch(home);
        RecyclerView menu = homeScreen.findViewById(R.id.nav_menu_list);
        assertTrue(menu.getAdapter().getItemCount() > 0);
        assertTrue(texts(homeScreen.getWindow().getDecorView()).contains("Mibevel"));
    }

    @Test
    public void withoutNetworkTheSplashOffersToTryAgain() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);

        Activity splash = launchApp();

        MibevelPlaceHolder retry = splash.findViewById(R.id.splash_screen_error_placeholder);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertTrue(texts(retry).contains(splash.getString(R.string.this_was_unexpected)));
        assertEquals(splash.getString(R.string.try_again), retry.getButton().getText().toString());
    }

    @Test
    public void aRefusedConfigurationStopsOnTheErrorPlaceholder() throws Exception {
        AppDriver.start(data -> data.addProperty("ApiKey", "another-app-key"));

        Activity splash = launchApp();

        MibevelPlaceHolder error = splash.findViewById(R.id.splash_screen_error_redirect_placeholder);
        AppDriver.waitFor("the error placeholder", () -> error.getVisibility() == View.VISIBLE);
        assertTrue(texts(error).contains(splash.getString(R.string.this_was_unexpected_redirect)));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void aRequiredVersionAboveTheAppsAsksForTheUpdate() throws Exception {
        AppDriver.start(data -> AppDriver.config(data, "applicationRequiredVersion").addProperty("Version", "10.203.0"));

        Activity splash = launchApp();

        MibevelPlaceHolder update = splash.findViewById(R.id.splash_screen_error_placeholder);
        AppDriver.waitFor("the update placeholder", () -> update.getVisibility() == View.VISIBLE);
        assertTrue(texts(update).contains("Atualize o aplicativo"));
        assertEquals(splash.getString(R.string.label_app_upgrade_button_title), update.getButton().getText().toString());
    }
}
