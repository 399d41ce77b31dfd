/*
 * Covers sign-up for each store country and for the e-mail-first flow. openSignUp seeds the
 * CountryCode, goes from the home drawer to the log-in and its create-account button, checks which
 * registration screen the country chose, and keeps the log-in screen and the sign-up intent in
 * fields. Each test drives invalid input first and checks the field errors, then valid input and
 * the next started screen. Results are handed back with returnResult, innermost screen first, in
 * reverse order of starting.
 */
package br.com.mibevel.base;

import static br.com.mibevel.AppDriver.launch;
import static br.com.mibevel.AppDriver.nextStarted;
import static br.com.mibevel.AppDriver.returnResult;
import static br.com.mibevel.AppDriver.type;
import static br.com.mibevel.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import br.com.mibevel.AppDriver;
import br.com.mibevel.base.consult.ConsultEmailActivity;
import br.com.mibevel.base.register.user.brazil.FinishRegistrationScreen;
import br.com.mibevel.base.register.user.brazil.RegisterClientActivity;
import br.com.mibevel.base.register.user.brazil.RegisterClientByConsult;
import br.com.mibevel.base.register.user.chile.RegisterClientChileActivity;
import br.com.mibevel.base.register.user.ecuador.RegisterClientEcuadorActivity;
import br.com.mibevel.base.widget.MibevelSpinner;
import br.com.mibevel.utils.base.ClientUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    @After
    public void tearDown() {
        AppDriver.stop();
    }

    /**
     * Set by openSignUp; the Brazilian test uses both to return the form's result to the log-in
     * screen, which then finishes.
     */
    private Activity login;
    private Intent signUp;

    /** The store of the country; home's drawer opens the log-in, whose "create account" opens the sign-up. */
    private Activity openSignUp(String country, Class<?> expected) throws Exception {
        // The country code goes into StorePreferencesData, and it decides which registration
        // activity create-account starts.
        Consumer<JsonObject> seed = data -> data.getAsJsonObject("StorePreference").getAsJsonObject("StorePreferencesData").addProperty("CountryCode", country);
        AppDriver.start(seed);
        AppDriver.openHome().findViewById(R.id.nav_menu_header_text_area).performClick();
        login = launch(nextStarted("the log-in"));
        login.findViewById(R.id.create_account).performClick();
        signUp = nextStarted("the sign-up");
        assertEquals(expected.getName(), signUp.getComponent().getClassName());
        return launch(signUp);
    }

    private static void typePerson(Activity form, String email, String phone) {
        type(form, R.id.name, "Nova");
        type(form, R.id.surname, "Cliente");
        type(form, R.id.email, email);
        type(form, R.id.phone, phone);
    }

    private static String error(Activity form, int id) {
        CharSequence error = ((EditText) form.findViewById(id)).getError();
        // Null when the field shows no error, so assertNull can check that a field passed.
        return error == null ? null : error.toString();
    }

    @Test
    public void aNewBrazilianClientSignsUpConfirmsWithItsPinAndIsLoggedIn() throws Exception {
        Activity form = openSignUp("BRA", RegisterClientActivity.class);
        typePerson(form, "nova@mibevel.com.br", "11987654321");
        type(form, R.id.document, "12345678900");
        form.findViewById(R.id.save_changes_button).performClick();
        // The document is refused with the invalid-document error, and the form stays open.
        assertEquals(form.getString(R.string.error_invalid_document), error(form, R.id.document));

        type(form, R.id.document, "52998224725");
        // The birth date is typed as digits in day, month, year order, as the stored value
        // asserted at the end shows.
        type(form, R.id.birthdate, "20051995");
        form.findViewById(R.id.save_changes_button).performClick();
        Intent started = nextStarted("the confirmation");
        assertEquals(ConfirmClientActivity.class.getName(), started.getComponent().getClassName());
        Activity confirm = launch(started);
        waitFor("the PIN", () -> AppDriver.pin("nova@mibevel.com.br") != null);
        type(confirm, R.id.pin_code, AppDriver.pin("nova@mibevel.com.br"));
        type(confirm, R.id.new_password, "Nova1234");
        type(confirm, R.id.confirm_new_password, "Nova1234");
        confirm.findViewById(R.id.create_account_button).performClick();
        // Returning the confirmation's result to the form, then the form's to the log-in screen,
        // finishes the log-in and leaves the new client logged in.
        returnResult(confirm, form, started);
        returnResult(form, login, signUp);

        waitFor("the log-in", login::isFinishing);
        assertEquals("Nova", ClientUtils.get().getFirstName());
        assertEquals("1995-05-20T00:00:00", ClientUtils.get().getBirthDate());
    }

    @Test
    public void aChileanStoreSignsUpWithTheRut() throws Exception {
        Activity form = openSignUp("CHL", RegisterClientChileActivity.class);
        typePerson(form, "chile@mibevel.com.br", "912345678");
        type(form, R.id.document, "123456780");
        form.findViewById(R.id.save_changes_button).performClick();
        assertEquals(form.getString(R.string.error_invalid_rut), error(form, R.id.document));
        // The phone raises no error with the Chilean number, so only the RUT blocks the save here.
        assertNull(error(form, R.id.phone));

        type(form, R.id.document, "123456785");
        form.findViewById(R.id.save_changes_button).performClick();
        assertEquals(ConfirmClientActivity.class.getName(), nextStarted("the confirmation").getComponent().getClassName());
    }

    @Test
    public void anEcuadorianStoreAsksForTheDocumentTypeAndNumber() throws Exception {
        Activity form = openSignUp("ECU", RegisterClientEcuadorActivity.class);
        typePerson(form, "ecuador@mibevel.com.br", "0991234567");
        form.findViewById(R.id.save_changes_button).performClick();
        // With no document type chosen and no number typed, both fields get errors.
        assertEquals(form.getString(R.string.error_selected_document), error(form, R.id.client_document));
        assertEquals(form.getString(R.string.generic_error_hint), error(form, R.id.document_number));

        // A blank name fails validation; after the replies drain, nothing has been started and no
        // client record exists.
        type(form, R.id.name, "");
        type(form, R.id.document_number, "1712345678");
        form.findViewById(R.id.save_changes_button).performClick();
        assertEquals(form.getString(R.string.error_name_not_informed), error(form, R.id.name));
        AppDriver.waitForReplies();
        assertNull(AppDriver.startedSoFar());
        assertNull(AppDriver.client("ecuador@mibevel.com.br"));

        type(form, R.id.name, "Nova");
        // The document type is chosen through the spinner's popup: it is opened, the first entry
        // is selected, and performCompletion commits it to the field.
        MibevelSpinner documentType = form.findViewById(R.id.client_document);
        documentType.performClick();
        waitFor("the document types", documentType::isPopupShowing);
        documentType.setListSelection(0);
        waitFor("the list's selection", () -> documentType.getListSelection() == 0);
        documentType.performCompletion();
        type(form, R.id.document_number, "1712345678");
        form.findViewById(R.id.save_changes_button).performClick();
        assertEquals(ConfirmClientActivity.class.getName(), nextStarted("the confirmation").getComponent().getClassName());
    }

    /** With setLoginFlowByEmailQuery the start asks for the e-mail: a client logs in, a new one signs up for approval. */
    @Test
    public void theEmailFirstStoreLogsInAKnownEmailAndSignsUpANewOneForApproval() throws Exception {
        // Two configuration items: one turns on the e-mail-first start, the other gives the HTML
        // text shown when a registration is finished.
        AppDriver.start(data -> {
            data.getAsJsonObject("StorePreference").getAsJsonArray("Configuration").add(JsonParser.parseString(
                    "{\"Key\": \"setLoginFlowByEmailQuery\", \"Value\": true}"));
            data.getAsJsonObject("StorePreference").getAsJsonArray("Configuration").add(JsonParser.parseString(
                    "{\"Key\": \"textFinishRegisterByEmailQuery\", \"Value\": \"<b>Cadastro recebido!</b>\"}"));
        });
        AppDriver.launchApp();
        AppDriver.acceptPolicy((FragmentActivity) launch(nextStarted("the permission screen")));
        launch(nextStarted("the splash again"));
        Activity consult = launch(nextStarted(ConsultEmailActivity.class));
        type(consult, R.id.consult_email_field, "maria@mibevel.com.br");
        consult.findViewById(R.id.consult_email_button).performClick();
        // A known e-mail goes to the log-in; the consult screen stays open and is reused for the
        // next e-mail.
        nextStarted(LoginActivity.class);

        type(consult, R.id.consult_email_field, "loja@mibevel.com.br");
        consult.findViewById(R.id.consult_email_button).performClick();
        Activity form = launch(nextStarted(RegisterClientByConsult.class));
        typePerson(form, "loja@mibevel.com.br", "11987654321");
        type(form, R.id.company_document, "11222333000181");
        form.findViewById(R.id.save_changes_button).performClick();
        // The company's name is required and is checked before the form is sent.
        assertEquals(form.getString(R.string.please_inform_name), error(form, R.id.company_real_name));
        type(form, R.id.company_real_name, "Loja Nova Ltda");
        form.findViewById(R.id.save_changes_button).performClick();

        Activity finish = launch(nextStarted(FinishRegistrationScreen.class));
        // The configured HTML is rendered, so the tags do not appear in the text.
        assertEquals("Cadastro recebido!", ((TextView) finish.findViewById(R.id.alert_text)).getText().toString());
        finish.findViewById(R.id.button_redirect).performClick();
        Activity again = launch(nextStarted(ConsultEmailActivity.class));
        type(again, R.id.consult_email_field, "loja@mibevel.com.br");
        again.findViewById(R.id.consult_email_button).performClick();
        // The same e-mail, registered but not yet approved, brings up the not-approved dialog
        // instead of the log-in.
        waitFor("the pending approval", () -> ShadowDialog.getLatestDialog() != null
                && AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(again.getString(R.string.consult_email_not_approved_title)));
    }
}
