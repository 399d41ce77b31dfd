/*
 * Robolectric tests of the customer-service screen opened from home's drawer: the contact list's
 * texts in display order, and the intent or toast that tapping each kind of contact produces.
 */
package br.com.mibevel.base;

import static br.com.mibevel.AppDriver.nextStarted;
import static br.com.mibevel.AppDriver.openFromDrawer;
import static br.com.mibevel.AppDriver.tap;
import static br.com.mibevel.AppDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import br.com.mibevel.AppDriver;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CustomerServiceTest {
    private Activity screen;

    @Before
    public void setUp() throws Exception {
        AppDriver.start(data -> { });
        screen = openFromDrawer(AppDriver.startToHome(), "Atendimento");
    }

    @After
    public void tearDown() {
        AppDriver.stop();
    }

    @Test
    public void theContactsAreGroupedAndThePhoneDials() throws Exception {
        assertEquals("Atendimento", screen.getTitle().toString());
        // Each group header comes before its contacts, and each contact gives its label, its value
        // and, where it has one, a note, so the phone group is checked before the other contacts.
        assertEquals(Arrays.asList("Telefone", "Central de atendimento", "0800 000 0000", "Segunda a sexta, das 8h às 18h",
                        "Outros contatos", "E-mail", "atendimento@mibevel.com.br", "WhatsApp", "5511900000000", "Atendimento por mensagem",
                        "Skype", "mibevel.atendimento"),
                texts(screen.findViewById(R.id.contact_list)));

        tap(screen.findViewById(R.id.contact_list), "0800 000 0000");
        Intent dial = nextStarted("the dialer");
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number goes into the tel: URI exactly as shown, spaces included, and ACTION_DIAL
        // only opens the dialer with it, placing no call.
        assertEquals("tel:0800 000 0000", dial.getData().toString());

        // a tablet has no dialer: the tap leaves the screen as it is
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With activity checking on, the same dial intent resolves to no activity; the tap has to
        // absorb that failure, and the assertion shows the screen stays open.
        tap(screen.findViewById(R.id.contact_list), "0800 000 0000");
        assertFalse(screen.isFinishing());
    }

    @Test
    public void eachOtherContactOpensItsApp() throws Exception {
        tap(screen.findViewById(R.id.contact_list), "atendimento@mibevel.com.br");
        // The host has no app for the e-mail intent, so this tap ends in the no-client toast
        // rather than a started activity.
        assertEquals(screen.getString(R.string.toast_contact_no_email_client_found), ShadowToast.getTextOfLatestToast());

        tap(screen.findViewById(R.id.contact_list), "5511900000000");
        Intent whatsApp = nextStarted("WhatsApp");
        // The messaging contact goes to an explicit conversation class, with the number plus a
        // fixed domain suffix as its "jid" extra.
        assertEquals("com.whatsapp.Conversation", whatsApp.getComponent().getClassName());
        assertEquals("5511900000000@s.whatsapp.net", whatsApp.getStringExtra("jid"));

        tap(screen.findViewById(R.id.contact_list), "mibevel.atendimento");
        assertEquals("market://details?id=com.skype.raider", nextStarted("Skype's store page").getData().toString());
    }
}
