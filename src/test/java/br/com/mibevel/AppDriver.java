package br.com.mibevel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import br.com.mibevel.backend.BackendServer;
import br.com.mibevel.base.InitializedScreen;
import br.com.mibevel.base.R;
import br.com.mibevel.service.Service;
import br.com.mibevel.service.singleton.MibevelServiceConfig;
import br.com.mibevel.service.singleton.StoreConfig;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import okhttp3.OkHttpClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Runs the app as a user would under Robolectric: starts the backend's stand-in on the port the
 * app's settings name, launches screens from the intents the app starts, and lets the main
 * looper deliver the replies of the backend.
 */
public final class AppDriver {
    private static BackendServer backend;

    private AppDriver() {
    }

    /** A fresh backend, seeded from its data file changed by seed; a new process for the app. */
    public static void start(Consumer<JsonObject> seed) throws IOException, ReflectiveOperationException {
        stop();
        backend = BackendServer.start(BackendServer.DEFAULT_PORT, seed);
        java.lang.reflect.Field appOpen = InitializedScreen.class.getDeclaredField("appOpen");
        appOpen.setAccessible(true);
        appOpen.setBoolean(null, false);
        // a new process has none of the settings that the service caches (client token, sales
        // channel, telesales credentials)
        for (java.lang.reflect.Field cached : MibevelServiceConfig.class.getDeclaredFields()) {
            if (cached.getName().matches("m[A-Z].*")) {
                cached.setAccessible(true);
                cached.set(null, null);
            }
        }
        // nor the store configuration that the splash downloads
        for (java.lang.reflect.Field loaded : StoreConfig.class.getDeclaredFields()) {
            if (!java.lang.reflect.Modifier.isFinal(loaded.getModifiers())) {
                loaded.setAccessible(true);
                loaded.set(null, null);
            }
        }
        // a device has an ANDROID_ID, which the app sends as its device id
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");
    }

    /** The value of a store configuration item in the backend's seed data. */
    public static JsonObject config(JsonObject data, String key) {
        for (JsonElement item : data.getAsJsonObject("StorePreference").getAsJsonArray("Configuration")) {
            if (key.equals(item.getAsJsonObject().get("Key").getAsString())) {
                return item.getAsJsonObject().getAsJsonObject("Value");
            }
        }
        throw new AssertionError("no configuration item " + key);
    }

    /** Sets a store configuration item in the backend's seed data, in place of a seeded one. */
    public static void setConfig(JsonObject data, String key, JsonElement value) {
        JsonArray configuration = data.getAsJsonObject("StorePreference").getAsJsonArray("Configuration");
        configuration.asList().removeIf(item -> key.equals(item.getAsJsonObject().get("Key").getAsString()));
        JsonObject item = new JsonObject();
        item.addProperty("Key", key);
        item.add("Value", value);
        configuration.add(item);
    }

    /** The last PIN the backend sent to the e-mail, read as the client reads it there. */
    public static String pin(String email) {
        return backend.pinSentTo(email);
    }

    /** The client of the e-mail as the backend holds it; null when there is none. */
    public static JsonObject client(String email) {
        return backend.client(email);
    }

    /** The bank pays the digital payment of the copy-and-paste code, as the client does in the bank's app. */
    public static void payDigital(String code) {
        backend.payDigital(code);
    }

    /** Home, reached as on the first run: the splash, the policy accepted, the splash again. */
    public static Activity openHome() throws Exception {
        launchApp();
        acceptPolicy((FragmentActivity) launch(nextStarted("the permission screen")));
        launch(nextStarted("the splash again"));
        return launch(nextStarted("home"));
    }

    /** Waits until the screen closes, then hands its result to the screen that started it. */
    public static void returnResult(Activity screen, Activity caller, Intent started) throws InterruptedException {
        waitFor("the result of " + screen.getLocalClassName(), screen::isFinishing);
        shadowOf(caller).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Logs the client in from home's drawer header, as LoginTest's first job does. */
    public static void logIn(Activity home, String email) throws Exception {
        home.findViewById(R.id.nav_menu_header_text_area).performClick();
        Activity login = launch(nextStarted("the log-in"));
        type(login, R.id.username, email);
        type(login, R.id.password, "Senha123");
        login.findViewById(R.id.user_pass_login).performClick();
        waitFor("the log-in", login::isFinishing);
    }

    /** Taps OK on the dialog shown last, once it shows. */
    public static void confirmDialog() throws InterruptedException {
        waitFor("the dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.mibevel_dialog_ok) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.mibevel_dialog_ok).performClick();
    }

    public static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** Answers the app's calls still under way, then stops the backend, so none reaches a later test. */
    public static void stop() {
        if (backend != null) {
            try {
                waitForReplies();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            backend.stop();
            backend = null;
        }
    }

    public static Activity launch(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The launcher of the manifest, started as the home screen starts it. */
    public static Activity launchApp() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** The first start, its policy accepted, up to home; returns home. */
    public static Activity startToHome() throws Exception {
        launchApp();
        acceptPolicy((FragmentActivity) launch(nextStarted("the permission screen")));
        launch(nextStarted("the splash again"));
        return launch(nextStarted("home"));
    }

    /** Taps the visible view that shows the text, or the nearest of its parents that takes taps. */
    public static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" in " + texts(root));
        }
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    public static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the entry of home's drawer menu and launches the screen it starts. */
    public static Activity openFromDrawer(Activity home, String entry) throws Exception {
        DrawerLayout drawer = home.findViewById(R.id.nav_menu_drawer);
        drawer.openDrawer(GravityCompat.START, false);
        tap(home.findViewById(R.id.nav_menu_nav_view), entry);
        return launch(nextStarted(entry));
    }

    /**
     * Accepts the first-run policy of the permission screen and grants the notifications; returns
     * the texts of the policy dialog.
     */
    public static List<String> acceptPolicy(FragmentActivity permissionScreen) throws InterruptedException {
        permissionScreen.findViewById(R.id.btn_confirm_access_permission).performClick();
        waitFor("the policy dialog", () -> !permissionScreen.getSupportFragmentManager().getFragments().isEmpty());
        DialogFragment policy = (DialogFragment) permissionScreen.getSupportFragmentManager().getFragments().get(0);
        List<String> texts = texts(policy.requireView());
        policy.requireView().findViewById(R.id.policy_dialog_ok_button).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(permissionScreen).getLastRequestedPermission();
        shadowOf(permissionScreen).grantPermissions(request.requestedPermissions);
        permissionScreen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        return texts;
    }

    /** Delivers main-looper work until the condition holds; fails after 10 s. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    /** Delivers main-looper work until the backend has answered every call of the app, and the app has handled the replies. */
    public static void waitForReplies() throws InterruptedException {
        waitFor("the backend's replies", () -> {
            OkHttpClient client = serviceClient();
            return (client == null || client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount() == 0)
                    && shadowOf(Looper.getMainLooper()).isIdle();
        });
    }

    /** The client of the app's Service, which makes every call to the backend; null before the first. */
    private static OkHttpClient serviceClient() {
        try {
            java.lang.reflect.Field client = Service.class.getDeclaredField("client");
            client.setAccessible(true);
            return (OkHttpClient) client.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the next activity the app starts and returns its intent. */
    public static Intent nextStarted(String what) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        waitFor(what, () -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            // the system's permission dialog is not a screen of the app
            if (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                shadowOf(app).getNextStartedActivity();
                return false;
            }
            return next != null;
        });
        return shadowOf(app).getNextStartedActivity();
    }

    /** The next activity the app has started so far, the system's permission dialog passed over; null if none. */
    public static Intent startedSoFar() {
        Application app = RuntimeEnvironment.getApplication();
        Intent next = shadowOf(app).getNextStartedActivity();
        // the system's permission dialog may still be asked for; it is not a screen of the app
        while (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
            next = shadowOf(app).getNextStartedActivity();
        }
        return next;
    }

    /** Waits for the next screen of the type that the app starts, passing over the others. */
    public static Intent nextStarted(Class<? extends Activity> type) throws InterruptedException {
        while (true) {
            Intent next = nextStarted(type.getSimpleName());
            if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
    }

    /** The texts the screen shows, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
