/*
 * Runs the subscription screens against the app's API. The first test opens the drawer's
 * "Assinaturas" entry and checks that its WebView loads the store's custom page; it also fetches
 * that page to check its text. The second test logs in a client and redirects to the SUBSCRIPTION
 * module with a group. It then picks the second address on the choice screen and reads the changed
 * group from the activity's result. Each test starts AppDriver and opens home in setUp, and stops
 * it afterwards.
 */
package br.com.mibevel.subscription;

import static br.com.mibevel.AppDriver.launch;
import static br.com.mibevel.AppDriver.nextStarted;
import static br.com.mibevel.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.RadioGroup;

import br.com.mibevel.AppDriver;
import br.com.mibevel.controller.enumeration.ModuleName;
import br.com.mibevel.redirect.RedirectController;
import br.com.mibevel.subscription.models.dto.DTOSubscriptionGroup;
import br.com.mibevel.subscription.presentation.about.SubscriptionAboutActivity;
import br.com.mibevel.subscription.presentation.choose.SubscriptionChooseActivity;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {
    private Activity home;

    @Before
    public void setUp() throws Exception {
        AppDriver.start(data -> { });
        home = AppDriver.openHome();
    }

    @After
    public void tearDown() {
        AppDriver.stop();
    }

    @Test
    public void theDrawersSubscriptionsEntryShowsTheStorePageAboutThem() throws Exception {
        Activity about = AppDriver.openFromDrawer(home, "Assinaturas");
        assertTrue(about instanceof SubscriptionAboutActivity);
        WebView page = about.findViewById(R.id.in_app_browser_web_view);
        String url = shadowOf(page).getLastLoadedUrl();
        // The loaded URL is the MIBEVEL_API base plus the page name, with its spaces left as they
        // are.
        assertEquals(about.getString(R.string.MIBEVEL_API) + "/StorePreference/GetCustomPage/SAIBA MAIS ASSINATURA", url);
        // The page is fetched over the network from that address, so this check needs the API to
        // answer. The raw spaces are replaced by %20 before the request.
        try (InputStream in = new URL(url.replace(" ", "%20")).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("receba-os em casa todo mês"));
        }
    }

    @Test
    public void aSubscriptionGoesToAnotherAddressOfTheClient() throws Exception {
        AppDriver.logIn(home, "maria@mibevel.com.br");
        // Redirects to SUBSCRIPTION with the parameter 1 and a group whose id is "s-1"; the
        // group's third value is null.
        RedirectController.INSTANCE.redirect(home, ModuleName.SUBSCRIPTION, 1, new DTOSubscriptionGroup("s-1", "Clube do vinho", null));
        Intent started = nextStarted("the choice of address");
        Activity choose = launch(started);
        RadioGroup options = choose.findViewById(R.id.choose_subscription_options);
        // The addresses arrive asynchronously, so waitFor polls until the two options are in the
        // group.
        waitFor("the addresses", () -> options.getChildCount() == 2);
        // RadioGroup.check takes a view id, not a position; the expected result "a-2" shows that
        // id 1 is the client's second address.
        options.check(1);
        choose.findViewById(R.id.choose_subscription_apply).performClick();
        // Applying the choice finishes the activity once the new address is set, so waitFor polls
        // isFinishing before the result is read.
        waitFor("the new address", choose::isFinishing);
        // The result intent carries the changed group as JSON under SUBSCRIPTION_EXTRA; it is
        // parsed back to check its shipping address id.
        DTOSubscriptionGroup changed = new Gson().fromJson(shadowOf(choose).getResultIntent()
                .getStringExtra(SubscriptionChooseActivity.SUBSCRIPTION_EXTRA), DTOSubscriptionGroup.class);
        assertEquals("a-2", changed.getShipping().getAddressId());
    }
}
