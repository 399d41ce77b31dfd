/*
 * Robolectric tests of the log-in screen's ways to end: e-mail and password, a blocked account
 * unlocked by PIN, PIN log-in, Google and Facebook accounts, a first confirmation, password
 * recovery and an external sign-up page. setUp switches on the Google and Facebook options and
 * sets a Facebook app id in the data that AppDriver starts the app with, and tearDown stops it.
 * Each test opens home, opens the log-in from the drawer header, drives the screens it starts,
 * hands their results back with returnResult and waits for the log-in to finish. Where the host
 * cannot show a provider's screen, the log-in is given a result built here, and GraphRequest calls
 * go through the FacebookGraph shadow that @Config installs.
 */
package br.com.mibevel.base;

import static br.com.mibevel.AppDriver.launch;
import static br.com.mibevel.AppDriver.nextStarted;
import static br.com.mibevel.AppDriver.returnResult;
import static br.com.mibevel.AppDriver.type;
import static br.com.mibevel.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import br.com.mibevel.AppDriver;
import br.com.mibevel.client.presentation.block.BlockedClientActivity;
import br.com.mibevel.utils.base.ClientUtils;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.gson.JsonPrimitive;

import org.json.JSONException;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoginTest.FacebookGraph.class)
public class LoginTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.start(data -> {
            // Both edits go to the same configTypesLogin object, and setConfig adds the app id, so
            // every test in the class starts with both providers' log-in enabled.
            AppDriver.config(data, "configTypesLogin").addProperty("LoginWithGoogle", true);
            AppDriver.config(data, "configTypesLogin").addProperty("LoginWithFacebook", true);
            AppDriver.setConfig(data, "facebookId", new JsonPrimitive("1234567890"));
        });
    }

    @After
    public void tearDown() {
        AppDriver.stop();
    }

    /** Home's drawer header opens the log-in. */
    private static Activity openLogin(Activity home) throws Exception {
        // The assertion checks that the intent taken is LoginActivity's before launching it, so a
        // flow that starts another screen first fails here.
        home.findViewById(R.id.nav_menu_header_text_area).performClick();
        Intent login = nextStarted("the log-in");
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        return launch(login);
    }

    @Test
    public void loggingInFromTheDrawerShowsTheClientThere() throws Exception {
        Activity home = AppDriver.openHome();
        Activity login = openLogin(home);
        type(login, R.id.username, "maria@mibevel.com.br");
        type(login, R.id.password, "Senha123");
        login.findViewById(R.id.user_pass_login).performClick();

        // The log-in's reply is asynchronous, so the test waits on isFinishing before checking the
        // welcome toast and home's header, both built from the client's first name.
        waitFor("the log-in", login::isFinishing);
        assertEquals("Bem-vindo(a), Maria!", ShadowToast.getTextOfLatestToast());
        assertEquals("Olá, Maria", ((TextView) home.findViewById(R.id.nav_menu_header_user_name)).getText().toString());
    }

    @Test
    public void theLogInChecksTheEmailThePasswordAndTellsAWrongPassword() throws Exception {
        Activity login = openLogin(AppDriver.openHome());
        EditText username = login.findViewById(R.id.username);
        EditText password = login.findViewById(R.id.password);
        // The fields are checked in turn: a malformed e-mail marks the username field, and once
        // the e-mail is well formed, the empty password is what gets marked.
        type(login, R.id.username, "maria@");
        login.findViewById(R.id.user_pass_login).performClick();
        assertEquals(login.getString(R.string.error_invalid_email_format), username.getError().toString());

        type(login, R.id.username, "maria@mibevel.com.br");
        login.findViewById(R.id.user_pass_login).performClick();
        assertEquals(login.getString(R.string.error_password_not_informed), password.getError().toString());

        // A wrong password passes the local checks and goes to the server; its refusal comes as a
        // dialog, polled until the latest one is showing the message, and the client stays logged
        // out.
        type(login, R.id.password, "errada");
        login.findViewById(R.id.user_pass_login).performClick();
        waitFor("the log-in error", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("E-mail ou senha incorretos"));
        assertFalse(ClientUtils.isLogged());
    }

    @Test
    public void aBlockedClientLogsInWithThePinSentToItsEmail() throws Exception {
        Activity login = openLogin(AppDriver.openHome());
        type(login, R.id.username, "joao@mibevel.com.br");
        type(login, R.id.password, "Senha123");
        login.findViewById(R.id.user_pass_login).performClick();

        Intent blocked = nextStarted("the unlock screen");
        assertEquals(BlockedClientActivity.class.getName(), blocked.getComponent().getClassName());
        Activity unlock = launch(blocked);
        waitFor("the PIN", () -> AppDriver.pin("joao@mibevel.com.br") != null);
        type(unlock, R.id.blocked_client_pin, AppDriver.pin("joao@mibevel.com.br"));
        unlock.findViewById(R.id.blocked_client_unlock).performClick();
        returnResult(unlock, login, blocked);

        waitFor("the log-in", login::isFinishing);
        assertEquals("João", ClientUtils.get().getFirstName());
    }

    @Test
    public void aPinSentByEmailLogsIn() throws Exception {
        Activity login = openLogin(AppDriver.openHome());
        // The PIN log-in is its own screen: the e-mail is typed, resend asks for a PIN, and the
        // code typed back ends that screen with a result that the log-in, given it through
        // returnResult, turns into a client with that e-mail.
        login.findViewById(R.id.pin_login_button).performClick();
        Intent started = nextStarted("the PIN log-in");
        Activity pinLogin = launch(started);
        type(pinLogin, R.id.email_for_login, "maria@mibevel.com.br");
        pinLogin.findViewById(R.id.resend_pin_code).performClick();
        waitFor("the PIN", () -> AppDriver.pin("maria@mibevel.com.br") != null);
        type(pinLogin, R.id.codigo_login_pin, AppDriver.pin("maria@mibevel.com.br"));
        pinLogin.findViewById(R.id.enviar_login_pin).performClick();
        returnResult(pinLogin, login, started);

        waitFor("the log-in", login::isFinishing);
        assertEquals("maria@mibevel.com.br", ClientUtils.get().getEmail());
    }

    /** The account that Google Sign-In hands back, as its result intent carries it. */
    private static Intent googleResult(String email, String id) {
        GoogleSignInAccount account = GoogleSignInAccount.zaa(id, null, email, "Nome", "Nome", "Sobrenome", null, 0L, id, Collections.emptySet());
        return new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
    }

    /**
     * The sign-in screen of Google is Play services', which this host lacks: the log-in gets the
     * result it would return (request 79).
     */
    @Test
    public void aNewGoogleAccountLogsInAndAKnownEmailIsBoundByPin() throws Exception {
        Activity home = AppDriver.openHome();
        Activity login = openLogin(home);
        // callOnActivityResult hands the account straight to the log-in under request code 79, as
        // if the sign-in screen had returned; an e-mail without a client yet ends the log-in with
        // a new account.
        shadowOf(login).callOnActivityResult(79, Activity.RESULT_OK, googleResult("nova@mibevel.com.br", "g-1"));
        waitFor("the log-in", login::isFinishing);
        assertEquals("nova@mibevel.com.br", ClientUtils.get().getEmail());

        // After logout, the second sign-in uses an e-mail that already has a client: the log-in
        // starts BindExternalUserActivity instead, where that e-mail's PIN binds the Google
        // account to the existing client.
        ClientUtils.logout();
        login = openLogin(home);
        shadowOf(login).callOnActivityResult(79, Activity.RESULT_OK, googleResult("maria@mibevel.com.br", "g-2"));
        Intent started = nextStarted("the binding");
        assertEquals(BindExternalUserActivity.class.getName(), started.getComponent().getClassName());
        Activity bind = launch(started);
        type(bind, R.id.bind_external_user_code, AppDriver.pin("maria@mibevel.com.br"));
        bind.findViewById(R.id.bind_external_user_go).performClick();
        // The binding's result, handed back to the log-in, finishes it logged in as the existing
        // client.
        returnResult(bind, login, started);
        waitFor("the log-in", login::isFinishing);
        assertEquals("maria@mibevel.com.br", ClientUtils.get().getEmail());
    }

    /**
     * Facebook's Graph server, which this host lacks: a request is answered, a moment later as
     * from the network, with the fields it asks for (by default id and name) that the account
     * signed in on Facebook's screen has.
     */
    @Implements(GraphRequest.class)
    public static class FacebookGraph {
        /**
         * The Graph account that executeAsync answers from; the Facebook test sets it before the
         * sign-in starts, and facebookResult reads its id.
         */
        static JSONObject account;
        /**
         * RealObject gives the shadow the GraphRequest whose executeAsync it replaces, so the
         * request's parameters and callback can be read.
         */
        @RealObject
        private GraphRequest request;

        @Implementation
        protected GraphRequestAsyncTask executeAsync() throws JSONException {
            JSONObject reply = new JSONObject();
            // Each requested field is cut at its first dot, so a field with modifiers such as
            // picture.width(200) is answered with the whole picture object, and fields the account
            // lacks are left out of the reply.
            for (String field : request.getParameters().getString("fields", "id,name").split(",")) {
                String name = field.replaceAll("\\..*", "");
                if (account.has(name)) reply.put(name, account.get(name));
            }
            // Posting the callback to the main looper delivers it only after executeAsync has
            // returned and the looper runs, as a network reply would; the response carries both
            // the JSON string and the object.
            new Handler(Looper.getMainLooper()).post(() -> request.getCallback().onCompleted(new GraphResponse(request, null, reply.toString(), reply)));
            return null;
        }
    }

    /**
     * Facebook's sign-in screen, which this host lacks, as the log-in gets its result: the account
     * of the Graph grants the permissions of the request that the Facebook button started.
     */
    private static Intent facebookResult(Intent signIn) throws ReflectiveOperationException, JSONException {
        // The Facebook button puts its login request in a bundle extra of the intent it starts;
        // the result must answer that same request, so it is read back from there.
        Parcelable request = signIn.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // getDeclaredMethod plus setAccessible lifts Java's access checks, so the request's
        // getPermissions and LoginClient.Result's createTokenResult can be called whatever their
        // visibility.
        Method permissions = request.getClass().getDeclaredMethod("getPermissions");
        permissions.setAccessible(true);
        String userId = FacebookGraph.account.getString("id");
        // The token is issued to the Graph account's id with the permissions the request asked
        // for, so the log-in sees exactly those granted; its string is "token-" plus the id, e.g.
        // token-10001.
        AccessToken token = new AccessToken("token-" + userId, FacebookSdk.getApplicationId(), userId, (Set<String>) permissions.invoke(request), null, null, AccessTokenSource.WEB_VIEW, null, null, null);
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result").getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        tokenResult.setAccessible(true);
        // The token result goes under the LoginFragment result key, the form in which the sign-in
        // screen returns it.
        return new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, request, token));
    }

    @Test
    public void aNewFacebookAccountLogsInWithTheNameThatTheGraphGives() throws Exception {
        // The account has names, an e-mail and a nested picture URL; the Graph answers each
        // request with only the fields it names, and both the header greeting and the stored
        // FacebookId come from here.
        FacebookGraph.account = new JSONObject("{\"id\": \"10001\", \"name\": \"Ana Lima\", \"first_name\": \"Ana\", \"last_name\": \"Lima\", "
                + "\"email\": \"ana@mibevel.com.br\", \"picture\": {\"data\": {\"url\": \"http://127.0.0.1:8089/images/10001.png\"}}}");
        Activity home = AppDriver.openHome();
        Activity login = openLogin(home);
        login.findViewById(R.id.fb_login_button).performClick();
        Intent signIn = nextStarted("Facebook's sign-in");
        // receiveResult delivers the result as the reply to the exact intent the button started,
        // so it arrives under that intent's request code.
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, facebookResult(signIn));

        waitFor("the log-in", login::isFinishing);
        assertEquals("Olá, Ana", ((TextView) home.findViewById(R.id.nav_menu_header_user_name)).getText().toString());
        // AppDriver.client reads the stored client record, which shows the Graph id was saved with
        // the new client.
        assertEquals("10001", AppDriver.client("ana@mibevel.com.br").get("FacebookId").getAsString());
    }

    /** Types the PIN sent to the e-mail and a new password, twice, and sends them. */
    private static void confirmWithPin(Activity screen, String email, int sendButton) throws Exception {
        // The PIN is awaited first; then the same new password fills both fields so the match
        // check passes, and sendButton differs per screen: create-account for the confirmation,
        // change-password for the recovery.
        waitFor("the PIN", () -> AppDriver.pin(email) != null);
        type(screen, R.id.pin_code, AppDriver.pin(email));
        type(screen, R.id.new_password, "Nova1234");
        type(screen, R.id.confirm_new_password, "Nova1234");
        screen.findViewById(sendButton).performClick();
    }

    @Test
    public void anAccountNotConfirmedYetIsConfirmedWithItsPinAndLogsIn() throws Exception {
        Activity login = openLogin(AppDriver.openHome());
        type(login, R.id.username, "carla@mibevel.com.br");
        type(login, R.id.password, "Senha123");
        login.findViewById(R.id.user_pass_login).performClick();
        // An account not confirmed yet gets ConfirmClientActivity from the log-in instead of
        // finishing; resend asks for its PIN, and the new password confirmed there, returned
        // through returnResult, completes the log-in.
        Intent started = nextStarted("the confirmation");
        assertEquals(ConfirmClientActivity.class.getName(), started.getComponent().getClassName());

        Activity confirm = launch(started);
        confirm.findViewById(R.id.resend_pin_code).performClick();
        confirmWithPin(confirm, "carla@mibevel.com.br", R.id.create_account_button);
        returnResult(confirm, login, started);

        waitFor("the log-in", login::isFinishing);
        assertEquals("Carla", ClientUtils.get().getFirstName());
    }

    @Test
    public void aForgottenPasswordIsChangedWithThePinAndLogsIn() throws Exception {
        Activity login = openLogin(AppDriver.openHome());
        login.findViewById(R.id.forgot_password).performClick();
        Intent started = nextStarted("the recovery");
        Activity recovery = launch(started);
        type(recovery, R.id.email_for_recovery, "maria@mibevel.com.br");
        recovery.findViewById(R.id.recover_password_button).performClick();
        waitFor("the PIN", () -> AppDriver.pin("maria@mibevel.com.br") != null);
        // A four-character password is refused: done on the PIN field tries to send,
        // waitForReplies lets any reply land, and the stored password is still the original, so
        // nothing changed on the server.
        type(recovery, R.id.pin_code, AppDriver.pin("maria@mibevel.com.br"));
        type(recovery, R.id.new_password, "nova");
        type(recovery, R.id.confirm_new_password, "nova");
        ((TextView) recovery.findViewById(R.id.pin_code)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppDriver.waitForReplies();
        assertEquals("Senha123", AppDriver.client("maria@mibevel.com.br").get("Password").getAsString());
        // The valid password then goes through confirmWithPin and the change-password button, and
        // the log-in, handed the result, ends logged in.
        confirmWithPin(recovery, "maria@mibevel.com.br", R.id.change_password_button);
        returnResult(recovery, login, started);

        waitFor("the log-in", login::isFinishing);
        assertTrue(ClientUtils.isLogged());
    }

    @Test
    public void theConfirmationWantsEightCharactersBothCasesADigitAndTheSamePasswordTwice() throws Exception {
        Activity login = openLogin(AppDriver.openHome());
        type(login, R.id.username, "carla@mibevel.com.br");
        type(login, R.id.password, "Senha123");
        login.findViewById(R.id.user_pass_login).performClick();
        Activity confirm = launch(nextStarted("the confirmation"));
        confirm.findViewById(R.id.resend_pin_code).performClick();
        waitFor("the PIN", () -> AppDriver.pin("carla@mibevel.com.br") != null);
        type(confirm, R.id.pin_code, AppDriver.pin("carla@mibevel.com.br"));
        // Each refused pair breaks one rule: four characters, no capital, no small letter, no
        // digit, and two passwords that differ; for each the button stays disabled and the done
        // action leaves the stored password as it was.
        String[][] refused = {{"Abc1", "Abc1"}, {"abcdefg1", "abcdefg1"}, {"ABCDEFG1", "ABCDEFG1"}, {"Abcdefgh", "Abcdefgh"}, {"Abcdefg1", "Abcdefg2"}};
        for (String[] passwords : refused) {
            type(confirm, R.id.new_password, passwords[0]);
            type(confirm, R.id.confirm_new_password, passwords[1]);
            assertFalse(passwords[0] + " / " + passwords[1], confirm.findViewById(R.id.create_account_button).isEnabled());
            ((TextView) confirm.findViewById(R.id.pin_code)).onEditorAction(EditorInfo.IME_ACTION_DONE);
            AppDriver.waitForReplies();
        }
        assertEquals("Senha123", AppDriver.client("carla@mibevel.com.br").get("Password").getAsString());
        // After the loop only the confirmation is wrong; making it match the last first password,
        // which meets every rule, enables the button.
        type(confirm, R.id.confirm_new_password, "Abcdefg1");
        assertTrue(confirm.findViewById(R.id.create_account_button).isEnabled());
    }

    /**
     * A store whose accounts are made on its site: the page is the WebView's, which this host
     * cannot show; the log-in opens again once the page has set the store's cookie.
     */
    @Test
    public void theExternalSignUpPageReturnsToTheLogInOnceItsCookieIsSet() throws Exception {
        String url = "http://127.0.0.1:8089/cadastro";
        // The app is started again with an extra StorePreference Configuration entry, keyed
        // externalRegisterLogin, carrying the sign-up URL, the button's label and the name of the
        // cookie that marks a finished sign-up.
        AppDriver.start(data -> {
            com.google.gson.JsonObject item = new com.google.gson.JsonObject();
            item.addProperty("Key", "externalRegisterLogin");
            item.add("Value", com.google.gson.JsonParser.parseString("{\"ExternalURL\": \"" + url + "\", \"ButtonLabel\": \"Cadastre-se no site\", \"AuthCookieName\": \"mibevel-auth\"}"));
            data.getAsJsonObject("StorePreference").getAsJsonArray("Configuration").add(item);
        });
        Activity login = openLogin(AppDriver.openHome());
        TextView createAccount = login.findViewById(R.id.create_account);
        // With that entry the create-account link carries the entry's label and opens an in-app
        // browser on the URL.
        assertEquals("Cadastre-se no site", createAccount.getText().toString());
        createAccount.performClick();
        Activity external = launch(nextStarted("the external sign-up"));
        WebView page = external.findViewById(R.id.in_app_browser_web_view);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());

        // No page loads in this host, so the cookie is set for the URL and onPageFinished is
        // called by hand through the WebViewClient; with the named cookie present the browser
        // starts LoginActivity with HAS_EXTERNAL_REGISTER set, and finishes.
        CookieManager.getInstance().setCookie(url, "mibevel-auth=1");
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        Intent again = nextStarted("the log-in again");
        assertEquals(LoginActivity.class.getName(), again.getComponent().getClassName());
        assertTrue(again.getBooleanExtra(LoginActivity.HAS_EXTERNAL_REGISTER, false));
        assertTrue(external.isFinishing());
        // A later page finish starts nothing more, so the return to the log-in happens once.
        shadowOf(page).getWebViewClient().onPageFinished(page, url + "/fim");
        assertNull(AppDriver.startedSoFar());
    }
}
