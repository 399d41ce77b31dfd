/*
 * Checks the settings screen opened from the home drawer, with the driver started and home reached
 * before each test. The first test runs logged out: it checks the item list, the version label,
 * the notification switch following the system's notification setting, and the store-rating
 * intent. The second saves a client and a cart straight to storage before opening settings, so the
 * log-off entry appears, then opens the hidden module list from the version block.
 */
package br.com.mibevel.base;

import static br.com.mibevel.AppDriver.launch;
import static br.com.mibevel.AppDriver.nextStarted;
import static br.com.mibevel.AppDriver.openFromDrawer;
import static br.com.mibevel.AppDriver.tap;
import static br.com.mibevel.AppDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import br.com.mibevel.AppDriver;
import br.com.mibevel.base.dialog.ConfirmLogoffDialog;
import br.com.mibevel.cart.manager.CartRepository;
import br.com.mibevel.controller.enumeration.ModuleName;
import br.com.mibevel.provider.model.Cart;
import br.com.mibevel.provider.model.ClientData;
import br.com.mibevel.utils.base.ClientUtils;
import br.com.mibevel.utils.ui.widget.MibevelSwitch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Activity home;

    @Before
    public void setUp() throws Exception {
        AppDriver.start(data -> { });
        home = AppDriver.startToHome();
    }

    @After
    public void tearDown() {
        AppDriver.stop();
    }

    @Test
    public void theSettingsListTheirItemsAndTheNotificationSwitchFollowsTheSystem() throws Exception {
        Activity settings = openFromDrawer(home, "Configurações");

        assertEquals("Configurações", settings.getTitle().toString());
        // no "Sair" while logged out; the stand-in's http address marks the version "P*"
        assertEquals(Arrays.asList("Notificações", "Avaliar o app", "Relatar um problema"),
                texts(settings.findViewById(R.id.custom_menu_section_list)));
        assertEquals("Versão 10.202.44P*", ((android.widget.TextView) settings.findViewById(R.id.settings_app_version_label)).getText().toString());
        MibevelSwitch notifications = settings.findViewById(R.id.custom_menu_item_switch);
        // The system reports notifications as enabled by default, so the switch starts checked.
        assertTrue(notifications.isChecked());

        tap(settings.findViewById(R.id.custom_menu_section_list), "Notificações");
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, nextStarted("the notification settings").getAction());
        // The switch re-reads the system setting only on resume, so after the setting is disabled
        // onResume is called by hand to refresh it.
        shadowOf((NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        ((CustomMenuSectionActivity) settings).onResume();
        assertFalse(notifications.isChecked());

        tap(settings.findViewById(R.id.custom_menu_section_list), "Avaliar o app");
        // The rating item opens the store page addressed by the app's own package name.
        assertEquals("market://details?id=" + settings.getPackageName(), nextStarted("the store page").getDataString());
    }

    @Test
    public void fourTapsOnTheVersionShowADeveloperTheModules() throws Exception {
        // A client with a token, stored through ClientUtils, counts as logged in, so the list
        // gains the log-off entry; the saved cart's id shows up later in the module list's header
        // row.
        ClientData developer = new ClientData();
        developer.setEmail("ana@devteam.example");
        developer.setToken("token");
        ClientUtils.save(developer);
        Cart cart = new Cart();
        cart.setId("cart-42");
        CartRepository.getInstance().saveCart(cart);
        Activity settings = openFromDrawer(home, "Configurações");

        tap(settings.findViewById(R.id.custom_menu_section_list), "Sair");
        // Tapping the log-off entry only shows the confirmation dialog; it is left open and the
        // test carries on.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmLogoffDialog);

        View version = settings.findViewById(R.id.settings_app_version_block);
        // Four clicks on the version block open the module list.
        for (int i = 0; i < 4; i++) {
            version.performClick();
        }
        Activity modules = launch(nextStarted("the modules list"));

        RecyclerView list = modules.findViewById(R.id.modules_list);
        // Row 0 is a header with three texts, the second being the id of the cart saved above.
        assertEquals(Arrays.asList("29e8ae492", "cart-42", "Homologação"), texts(list.getChildAt(0)));
        // Module rows start at position 1, one per ModuleName in ordinal order; this row is taken
        // by child index before scrolling, while it is still laid out.
        View augmentedReality = list.getChildAt(1 + ModuleName.AUGMENTED_REALITY.ordinal());
        // The call-center row may lie off screen, so the list is scrolled and the test waits until
        // a holder is bound at that position.
        list.scrollToPosition(1 + ModuleName.CALL_CENTER.ordinal());
        AppDriver.waitFor("the call center row", () -> list.findViewHolderForAdapterPosition(1 + ModuleName.CALL_CENTER.ordinal()) != null);
        View callCenter = list.findViewHolderForAdapterPosition(1 + ModuleName.CALL_CENTER.ordinal()).itemView;
        assertEquals("CALL_CENTER", texts(callCenter).get(0));
        assertTrue(((Switch) callCenter.findViewById(R.id.module_state)).isChecked());
        assertFalse(((Switch) augmentedReality.findViewById(R.id.module_state)).isChecked());
    }
}
