package br.com.mibevel;

import static br.com.mibevel.AppDriver.launch;
import static br.com.mibevel.AppDriver.nextStarted;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import androidx.fragment.app.FragmentActivity;

import br.com.mibevel.base.HomeActivity;
import br.com.mibevel.base.R;
import br.com.mibevel.splash.permission.presentation.PermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Starts the program: the backend's stand-in, then the manifest's launcher under Robolectric,
 * printing each screen it reaches (its class and the texts it shows) through the first run:
 * splash, the permission screen (accepted), splash again, home.
 * Run it with the README's start command; the build's test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() throws Exception {
        AppDriver.start(data -> { });
        try {
            Activity screen = AppDriver.launchApp();
            while (true) {
                AppDriver.waitFor("the screen to settle", () -> true);
                print(screen.getClass().getName(), screen.getWindow().getDecorView());
                if (screen instanceof HomeActivity) {
                    DrawerLayout drawer = screen.findViewById(R.id.nav_menu_drawer);
                    drawer.openDrawer(GravityCompat.START, false);
                    AppDriver.waitFor("the drawer", () -> drawer.isDrawerOpen(GravityCompat.START));
                    print("   its drawer", (View) screen.findViewById(R.id.nav_menu_nav_view));
                    break;
                }
                if (screen instanceof PermissionActivity) {
                    print("   its policy dialog, accepted", AppDriver.acceptPolicy((FragmentActivity) screen));
                }
                Intent next = nextStarted("the next screen");
                screen = launch(next);
            }
        } finally {
            AppDriver.stop();
        }
    }

    private static void print(String title, View view) {
        print(title, AppDriver.texts(view));
    }

    private static void print(String title, List<String> texts) {
        System.out.println("== " + title);
        for (String text : texts) {
            System.out.println("   " + text);
        }
    }
}
