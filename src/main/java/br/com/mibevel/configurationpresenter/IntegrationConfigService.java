/*
 * Fetches the integration config from a remote endpoint through Service.get and hands the outcome
 * to a ServiceObserver. getInstance must be called with a Context at least once, since that first
 * call is where the base URL is read.
 */
package br.com.mibevel.configurationpresenter;

import android.content.Context;

import br.com.mibevel.provider.model.IntegrationConfig;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.utils.ServiceObserver;
import br.com.mibevel.service.Service;
import br.com.mibevel.service.ServiceCallback;

/**
 * Singleton for the integration config endpoint. Unlike the other services, its base URL comes
 * from a string resource and not from MibevelServiceConfig.
 */
public class IntegrationConfigService {
    private String baseUrl;
    private static IntegrationConfigService instance;

    public static IntegrationConfigService getInstance(Context context) {
        if (instance == null) {
            instance = new IntegrationConfigService();
            // The resource is read only when the instance is first built, so the Context is used
            // on that call alone and later calls ignore their argument.
            instance.baseUrl = context.getString(R.string.MIBEVEL_NEW_API_URL);
        }

        return instance;
    }

    public void getConfig(final ServiceObserver<IntegrationConfig> callback) {
        Service.get(baseUrl + "/config", new ServiceCallback() {
            @Override
            public void returnError(MibevelError error) {
                callback.onError(error);
            }

            @Override
            public void returnSuccess(String result){
                // The raw response string is passed on here without being parsed.
                callback.returnSuccess(result);
            }
        });
    }

}
