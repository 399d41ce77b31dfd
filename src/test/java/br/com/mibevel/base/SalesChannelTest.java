/*
 * Covers stores configured for sales channels or telesales. Each test builds its own seed, so
 * there is no setUp. startApp runs the first launch: app start, policy acceptance on the
 * permission screen, the splash again, and then returns, unlaunched, the intent of the screen the
 * configuration chose. openChannelLogin builds on it for a one-channel store and reaches the
 * channel log-in from the home drawer. Sign-ups are checked against the driver's stored client
 * record.
 */
package br.com.mibevel.base;

import static br.com.mibevel.AppDriver.launch;
import static br.com.mibevel.AppDriver.nextStarted;
import static br.com.mibevel.AppDriver.returnResult;
import static br.com.mibevel.AppDriver.type;
import static br.com.mibevel.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import br.com.mibevel.AppDriver;
import br.com.mibevel.cart.manager.CartManager;
import br.com.mibevel.utils.base.ClientUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class SalesChannelTest {

    @After
    public void tearDown() {
        AppDriver.stop();
    }

    /** The store's configuration item added to the seed. */
    private static Consumer<JsonObject> configure(String key, String value) {
        // The returned consumer runs on the seed JSON when the driver starts. The value is parsed
        // as JSON, so "true" becomes a boolean: configure("shouldShowTeleSalesLogin", "true") adds
        // {"Key": "shouldShowTeleSalesLogin", "Value": true}. The seed must already hold a
        // StorePreference object with a Configuration array.
        return data -> {
            JsonObject item = new JsonObject();
            item.addProperty("Key", key);
            item.add("Value", JsonParser.parseString(value));
            data.getAsJsonObject("StorePreference").getAsJsonArray("Configuration").add(item);
        };
    }

    /** The first run up to the screen that the start opens after the policy. */
    private static Intent startApp(Consumer<JsonObject> seed) throws Exception {
        AppDriver.start(seed);
        AppDriver.launchApp();
        // acceptPolicy takes a FragmentActivity, so the launched permission screen is cast.
        AppDriver.acceptPolicy((FragmentActivity) launch(nextStarted("the permission screen")));
        launch(nextStarted("the splash again"));
        // Returned unlaunched so each caller can assert which class the configuration picked
        // before launching it.
        return nextStarted("the screen after the splash");
    }

    /** The store's one channel is chosen at start; the drawer's log-in is the channel's. */
    private static Activity openChannelLogin() throws Exception {
        Intent start = startApp(configure("SalesChannelType", "{\"SalesChannels\": [{\"Name\": \"Loja Centro\", \"Channel\": \"2\"}]}"));
        assertEquals(SalesChannelStartActivity.class.getName(), start.getComponent().getClassName());
        // No choice is made on the start screen; launching it is enough for home to be started
        // next.
        launch(start);
        Activity home = launch(nextStarted("home"));
        home.findViewById(R.id.nav_menu_header_text_area).performClick();
        Intent login = nextStarted("the channel's log-in");
        assertEquals(LoginSaleChannelActivity.class.getName(), login.getComponent().getClassName());
        Activity screen = launch(login);
        // the screen takes no input until its cart has come
        AppDriver.waitForReplies();
        return screen;
    }

    @Test
    public void aSalesChannelClientLogsInAndGoesHome() throws Exception {
        Activity login = openChannelLogin();
        type(login, R.id.username, "maria@mibevel.com.br");
        type(login, R.id.password, "Senha123");
        login.findViewById(R.id.user_pass_login).performClick();

        assertEquals(HomeActivity.class.getName(), nextStarted("home").getComponent().getClassName());
        assertTrue(ClientUtils.isLogged());
        assertEquals("maria@mibevel.com.br", CartManager.INSTANCE.getCart().getClient().getEmail());
    }

    @Test
    public void aCompanySignsUpWithTheAddressOfItsPostalCode() throws Exception {
        openChannelLogin().findViewById(R.id.create_account).performClick();
        Activity company = launch(nextStarted("the company's data"));
        type(company, R.id.company_name, "Bar do Zé Ltda");
        type(company, R.id.email, "bar@mibevel.com.br");
        type(company, R.id.cnpj, "11222333000181");
        type(company, R.id.state_inscription, "110042490114");
        type(company, R.id.phone_number, "11987654321");
        company.findViewById(R.id.btn_next).performClick();
        Intent started = nextStarted("the company's address");
        Activity address = launch(started);
        type(address, R.id.postal_code, "01310100");
        // The street is filled from the postal code asynchronously, so the test polls the street
        // field until the looked-up name appears.
        waitFor("the address of the postal code", () -> "Avenida Paulista".equals(((TextView) address.findViewById(R.id.street_name)).getText().toString()));
        assertEquals("SP", ((TextView) address.findViewById(R.id.state)).getText().toString());
        type(address, R.id.street_number, "55");
        address.findViewById(R.id.save_changes_button).performClick();

        AppDriver.confirmDialog();
        // Hands the address screen's result to the company screen for the intent it started, which
        // finishes the company screen.
        returnResult(address, company, started);
        assertTrue(company.isFinishing());
        // The number typed on the address screen is saved as the first address of the new client's
        // stored record.
        assertEquals("55", AppDriver.client("bar@mibevel.com.br").getAsJsonArray("Addresses").get(0).getAsJsonObject().get("Number").getAsString());
    }

    @Test
    public void telesalesLogsInChoosesTheSellerAndGoesHome() throws Exception {
        // With telesales enabled, the screen after the splash is the telesales log-in rather than
        // home or a channel start.
        Intent started = startApp(configure("shouldShowTeleSalesLogin", "true"));
        assertEquals(TeleSalesLogin.class.getName(), started.getComponent().getClassName());
        Activity login = launch(started);
        type(login, R.id.telesales_login_email, "televendas@mibevel.com.br");
        type(login, R.id.telesales_login_password, "Tele1234");
        login.findViewById(R.id.telesales_login_button).performClick();

        Activity seller = launch(nextStarted("the seller's choice"));
        // The seller is chosen by e-mail; confirming it leads straight to home.
        type(seller, R.id.seller_name, "vendedor@mibevel.com.br");
        seller.findViewById(R.id.telesales_login_btn).performClick();
        assertEquals(HomeActivity.class.getName(), nextStarted("home").getComponent().getClassName());
    }
}
