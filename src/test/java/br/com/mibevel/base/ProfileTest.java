/*
 * Drives the logged-in client's profile under Robolectric, from the address list through log-off,
 * profile editing and password change. Each test starts a fresh driver with an unchanged seed,
 * opens home, logs in, and reaches the profile by tapping the drawer header. No screen is started
 * directly: a test reads the next started intent with nextStarted, checks its target class and
 * launches it, so steps must follow the app's own order. Assertions check both the screens and the
 * shared state in CartManager, ClientUtils and the driver's stored client records. tearDown stops
 * the driver after every test so the next one starts clean.
 */
package br.com.mibevel.base;

import static br.com.mibevel.AppDriver.launch;
import static br.com.mibevel.AppDriver.nextStarted;
import static br.com.mibevel.AppDriver.texts;
import static br.com.mibevel.AppDriver.type;
import static br.com.mibevel.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.mibevel.AppDriver;
import br.com.mibevel.cart.manager.CartManager;
import br.com.mibevel.client.presentation.edit.EditClientByConsultActivity;
import br.com.mibevel.utils.base.ClientUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Kept from setUp: openProfile clicks its drawer header, and the log-off test reads its
     * greeting afterwards.
     */
    private Activity home;

    @Before
    public void setUp() throws Exception {
        AppDriver.start(data -> { });
        home = AppDriver.openHome();
        // Being logged in is the precondition for openProfile, since only a logged client's header
        // leads to the profile.
        AppDriver.logIn(home, "maria@mibevel.com.br");
    }

    @After
    public void tearDown() {
        AppDriver.stop();
    }

    /** The drawer's header of a logged client opens the profile; waits for its addresses. */
    private Activity openProfile() throws Exception {
        home.findViewById(R.id.nav_menu_header_text_area).performClick();
        // Under Robolectric the click only records the intent, so the profile screen is launched
        // from it by hand on the next lines.
        Intent profile = nextStarted("the profile");
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        Activity screen = launch(profile);
        // The addresses arrive asynchronously; the list test reads the adapter right after this
        // returns and relies on this wait.
        waitFor("the addresses", () -> screen.findViewById(R.id.profile_address_area).getVisibility() == View.VISIBLE);
        return screen;
    }

    /** Taps the profile's menu entry of the label. */
    private static void openMenu(Activity profile, int label) {
        ViewGroup menu = profile.findViewById(R.id.profile_account_menu_area);
        // Every child whose texts contain the label is clicked; if none matches nothing happens,
        // and the test then fails at the next nextStarted or dialog step.
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (texts(menu.getChildAt(i)).contains(profile.getString(label))) menu.getChildAt(i).performClick();
        }
    }

    @Test
    public void theProfileListsTheAddressesAndALongPressDeletesOne() throws Exception {
        Activity profile = openProfile();
        RecyclerView addresses = profile.findViewById(R.id.profile_address_area);
        assertEquals(2, addresses.getAdapter().getItemCount());
        // The RecyclerView creates no child views until it is measured and laid out, so without
        // these two calls getChildAt(0) would be null.
        addresses.measure(0, 0);
        addresses.layout(0, 0, 1000, 1000);
        assertTrue(((TextView) addresses.getChildAt(0)).getText().toString().contains("Avenida Paulista"));

        // The long press asks for confirmation; once confirmed, the count drops from 2 to 1 when
        // the reply comes back.
        addresses.getChildAt(0).performLongClick();
        AppDriver.confirmDialog();
        waitFor("the addresses left", () -> addresses.getAdapter().getItemCount() == 1);
    }

    @Test
    public void loggingOffClearsTheClientAndTheCartsClient() throws Exception {
        Activity profile = openProfile();
        // Opening the profile as a logged client leaves the cart bound to that client, which is
        // what logging off has to clear.
        assertTrue(CartManager.INSTANCE.getCart().getClient() != null);
        openMenu(profile, R.string.label_exit);
        AppDriver.confirmDialog();

        assertEquals(HomeActivity.class.getName(), nextStarted("home").getComponent().getClassName());
        assertFalse(ClientUtils.isLogged());
        assertNull(CartManager.INSTANCE.getCart().getClient());
        // home is the same instance opened in setUp; its drawer greeting returns to the log-in
        // prompt.
        assertEquals(home.getString(R.string.greeting_make_login), ((TextView) home.findViewById(R.id.nav_menu_header_greeting)).getText().toString());
    }

    @Test
    public void theClientsDataIsEditedAndSaved() throws Exception {
        openMenu(openProfile(), R.string.title_edit_profile);
        Intent started = nextStarted("the edition");
        assertEquals(EditClientByConsultActivity.class.getName(), started.getComponent().getClassName());
        Activity edit = launch(started);
        assertEquals("Maria", ((TextView) edit.findViewById(R.id.name)).getText().toString());
        type(edit, R.id.name, "Maria Clara");
        // A blank surname fails validation before anything is sent, and the error is set
        // synchronously on the field.
        type(edit, R.id.surname, "");
        type(edit, R.id.birthdate, "");
        edit.findViewById(R.id.save_changes_button).performClick();
        assertEquals(edit.getString(R.string.error_lastname_not_informed), ((TextView) edit.findViewById(R.id.surname)).getError().toString());
        // After all replies settle the screen is still open and the stored last name is unchanged,
        // which shows the invalid form sent nothing.
        AppDriver.waitForReplies();
        assertFalse(edit.isFinishing());
        assertEquals("Souza", AppDriver.client("maria@mibevel.com.br").get("LastName").getAsString());

        // With the surname restored the save goes through: the screen finishes with RESULT_OK and
        // ClientUtils holds the new first name.
        type(edit, R.id.surname, "Souza");
        edit.findViewById(R.id.save_changes_button).performClick();

        waitFor("the save", edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("Maria Clara", ClientUtils.get().getFirstName());
    }

    @Test
    public void thePasswordIsChangedWithThePinSentToTheEmail() throws Exception {
        openMenu(openProfile(), R.string.label_change_password);
        Activity change = launch(nextStarted("the password change"));
        // The backend creates the PIN only after the screen opens, so the test polls until the
        // driver has one for that e-mail.
        waitFor("the PIN", () -> AppDriver.pin("maria@mibevel.com.br") != null);
        type(change, R.id.pin_code, AppDriver.pin("maria@mibevel.com.br"));
        type(change, R.id.new_password, "Nova1234");
        type(change, R.id.confirm_new_password, "Nova1234");
        change.findViewById(R.id.change_password_button).performClick();

        AppDriver.confirmDialog();
        // Confirming the success dialog is what finishes the screen.
        assertTrue(change.isFinishing());
    }
}
