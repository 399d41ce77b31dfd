package br.com.mibevel.utils.base;

import android.text.TextUtils;

import br.com.mibevel.provider.model.ClientData;
import br.com.mibevel.service.singleton.MibevelConfig;
import br.com.mibevel.service.singleton.MibevelServiceConfig;

import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * The logged-in client, kept in the app's preferences; its token is what the services send as
 * the client token. Logins and logouts are announced on the two observables.
 */
public class ClientUtils {
    private static final String CLIENT_KEY = "ClientUtilsClient";
    private static final String EMAIL_KEY = "ClientUtilsEmail";
    private static final PublishSubject<ClientData> login = PublishSubject.create();
    private static final PublishSubject<Boolean> logout = PublishSubject.create();

    public static ClientData get() {
        String json = MibevelConfig.getInstance().getPreferences().getString(CLIENT_KEY, null);
        return json == null ? null : new Gson().fromJson(json, ClientData.class);
    }

    public static boolean isLogged() {
        ClientData client = get();
        return client != null && !TextUtils.isEmpty(client.getToken());
    }

    public static void save(ClientData client) {
        MibevelConfig.getInstance().getPreferences().edit().putString(CLIENT_KEY, new Gson().toJson(client)).apply();
        MibevelServiceConfig.setClientToken(client.getToken());
        if (!TextUtils.isEmpty(client.getEmail())) {
            saveEmail(client.getEmail());
        }
        login.onNext(client);
    }

    public static void logout() {
        MibevelConfig.getInstance().getPreferences().edit().remove(CLIENT_KEY).apply();
        MibevelServiceConfig.setClientToken(null);
        logout.onNext(true);
    }

    /**
     * The e-mail last used to log in, kept after a logout to fill the login screen.
     */
    public static String getEmail() {
        return MibevelConfig.getInstance().getPreferences().getString(EMAIL_KEY, null);
    }

    public static void saveEmail(String email) {
        MibevelConfig.getInstance().getPreferences().edit().putString(EMAIL_KEY, email).apply();
    }

    /**
     * The client has chosen the postal code that the store's sellers are picked by.
     */
    public static boolean hasPostalCode() {
        return !TextUtils.isEmpty(MibevelServiceConfig.getWhiteLabelSelectedPostalCode());
    }

    public static Observable<ClientData> getLoginObservable() {
        return login;
    }

    public static Observable<Boolean> getLogoutObservable() {
        return logout;
    }
}
