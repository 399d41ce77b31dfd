/*
 * Checks the checkout cashback screen as reached from a logged-in client's profile. setUp logs in,
 * opens the profile from the navigation header, taps "Meu cashback", checks that
 * CheckoutCashbackActivity was started and waits for a 25,00 balance. One test covers amount
 * validation and the result returned on use. The other covers the cancel result returned when the
 * cashback is removed.
 */
package br.com.mibevel.checkout;

import static br.com.mibevel.AppDriver.launch;
import static br.com.mibevel.AppDriver.nextStarted;
import static br.com.mibevel.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import br.com.mibevel.AppDriver;
import br.com.mibevel.R;
import br.com.mibevel.checkout.presentation.cashback.CheckoutCashbackActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class CashbackTest {
    private Activity cashback;

    /** The profile's cashback entry, as a logged client opens it; waits for the balance. */
    @Before
    public void setUp() throws Exception {
        AppDriver.start(data -> { });
        Activity home = AppDriver.openHome();
        AppDriver.logIn(home, "maria@mibevel.com.br");
        home.findViewById(R.id.nav_menu_header_text_area).performClick();
        Activity profile = launch(nextStarted("the profile"));
        AppDriver.tap(profile.findViewById(R.id.profile_account_menu_area), "Meu cashback");
        Intent started = nextStarted("the cashback");
        assertEquals(CheckoutCashbackActivity.class.getName(), started.getComponent().getClassName());
        cashback = launch(started);
        TextView balance = cashback.findViewById(R.id.text_balance_available);
        waitFor("the balance", () -> balance.getText().toString().contains("25,00"));
    }

    @After
    public void tearDown() {
        AppDriver.stop();
    }

    @Test
    public void anAmountUpToTheBalanceIsUsedAndZeroOrMoreIsRefused() {
        // Typed digits are read as cents, so "1000" returns 10.0 as EXTRA_VALUE. "2600" means
        // 26.00, which exceeds the 25,00 balance and shows the maximum-value error. "0" also keeps
        // the button disabled, so only amounts above zero within the balance enable it.
        TextView value = cashback.findViewById(R.id.input_value);
        TextView use = cashback.findViewById(R.id.btn_use);
        value.setText("0");
        assertFalse(use.isEnabled());
        value.setText("2600");
        assertFalse(use.isEnabled());
        assertEquals("Por favor, informe um valor menor que o valor máximo", value.getError().toString());
        value.setText("1000");
        assertTrue(use.isEnabled());
        value.setText("R$ "); // the digits deleted
        assertFalse(use.isEnabled());
        // The valid amount is typed again because clearing the digits disabled the button.
        value.setText("1000");

        use.performClick();
        // Using the amount finishes with RESULT_OK and an intent carrying the client's code and
        // the amount as a float.
        assertEquals(Activity.RESULT_OK, shadowOf(cashback).getResultCode());
        Intent result = shadowOf(cashback).getResultIntent();
        assertEquals("52998224725", result.getStringExtra(CheckoutCashbackActivity.EXTRA_CODE));
        assertEquals(10f, result.getFloatExtra(CheckoutCashbackActivity.EXTRA_VALUE, 0f), 0.001f);
    }

    @Test
    public void removingTheCashbackCancels() throws Exception {
        // The remove action is sent straight to the activity with a fake menu item and needs a
        // confirmation. Once confirmed, the screen finishes with RESULT_CANCELED yet still returns
        // the code.
        cashback.onOptionsItemSelected(new RoboMenuItem(R.id.btn_remove_cashback));
        AppDriver.confirmDialog();
        assertTrue(cashback.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cashback).getResultCode());
        assertEquals("52998224725", shadowOf(cashback).getResultIntent().getStringExtra(CheckoutCashbackActivity.EXTRA_CODE));
    }
}
