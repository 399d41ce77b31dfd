package br.com.mibevel.configurationpresenter;

import android.content.Context;

import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.MibevelTheme;
import br.com.mibevel.provider.model.StorePreference;
import br.com.mibevel.service.Service;
import br.com.mibevel.service.ServiceCallback;
import br.com.mibevel.service.singleton.MibevelServiceConfig;

import com.google.gson.Gson;

/**
 * Process-wide singleton holding the base URL; every request method builds its endpoint by
 * appending a path to that URL.
 */
public class ConfigurationService {
    private String baseUrl;
    private static ConfigurationService instance;
    private Boolean hasSSLPinning = false;

    /**
     * The context argument is not read here; the base URL comes from MibevelServiceConfig. It is
     * read once on first call, so a URL changed later is not picked up by this instance.
     */
    public static ConfigurationService getInstance(Context context){
        if(instance == null) {
            instance = new ConfigurationService();
            instance.baseUrl = MibevelServiceConfig.getUrl();
        }
        return instance;
    }


    /**
     * Get Mibevel Theme for the selected app over mibevel management panel.
     *
     * @param callback Callback that has the methods to return a success and if happens any errors.
     */
    public void getMibevelTheme(final ConfigurationCallback.MibevelThemeReturn callback){
        // Reads the theme from the store preference endpoint. Parsing runs inside the success
        // callback, so callers get a MibevelTheme and never the raw JSON.
        String uri = baseUrl + "/storepreference/theme";

        final Gson gson = new Gson();
        Service.get(uri, new ServiceCallback() {
            @Override
            public void returnError(MibevelError error) {
                callback.returnError(error);
            }

            @Override
            public void returnSuccess(String result) {
                // Gson returns null for a null or empty body, and the callback then gets a null
                // theme.
                MibevelTheme theme = gson.fromJson(result, MibevelTheme.class);
                callback.returnSuccess(theme);
            }
        });
    }

    /**
     * Get Store Preferences from the selected app over mibevel management panel.
     *
     * @param callback Callback that has the methods to return a success and if happens any errors.
     */
    public void getStorePreference(final ConfigurationCallback.StorePreferenceReturn callback){
        // Same flow as the theme request, against the config endpoint, parsed into
        // StorePreference.
        String uri = baseUrl + "/storepreference/config";

        final Gson gson = new Gson();
        Service.get(uri, new ServiceCallback() {
            @Override
            public void returnError(MibevelError error) {
                callback.returnError(error);
            }

            @Override
            public void returnSuccess(String result) {
                StorePreference storePreference = gson.fromJson(result, StorePreference.class);
                callback.returnSuccess(storePreference);
            }
        });
    }
}
