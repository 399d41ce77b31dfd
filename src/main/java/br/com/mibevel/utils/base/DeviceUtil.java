/*
 * Keeps per-device values under "DeviceInfo_" keys in the app preferences, and can register this
 * device with the backend for the logged-in client. Registration sends the device id, the client
 * token and "android" through EnvironmentService.
 */
package br.com.mibevel.utils.base;

import android.content.Context;

import br.com.mibevel.environmentpresenter.EnvironmentCallback;
import br.com.mibevel.environmentpresenter.EnvironmentService;
import br.com.mibevel.provider.model.ClientData;
import br.com.mibevel.provider.model.DeviceInfo;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.service.singleton.MibevelConfig;
import br.com.mibevel.service.singleton.MibevelServiceConfig;

/**
 * Facts about this device: ids of outside services kept in the app's preferences, and the
 * device registered to the logged-in client.
 */
public class DeviceUtil {

    public enum InfoType { SizeBaySessionId }

    public static String getDeviceInfo(Context context, InfoType type) {
        try {
            // The key is the prefix plus the enum name, as in "DeviceInfo_SizeBaySessionId". Any
            // failure opening the preferences reads as no value.
            return MibevelConfig.getInstance().getSharedPreferences(context).getString("DeviceInfo_" + type, null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Keeps the value; with send, registers the device again for the logged-in client.
     */
    public static void setDevice(Context context, InfoType type, String value, boolean send) {
        // A failed write is passed over, and the registration below still runs.
        try {
            MibevelConfig.getInstance().getSharedPreferences(context).edit().putString("DeviceInfo_" + type, value).apply();
        } catch (Exception ignored) {
        }
        ClientData client = ClientUtils.get();
        // Registers only when send is true and a client is stored.
        if (send && client != null) {
            addDevice(context, client);
        }
    }

    public static void addDevice(Context context, ClientData client) {
        // The device id comes from MibevelServiceConfig and the token from the client passed in,
        // so client must not be null.
        DeviceInfo device = new DeviceInfo(MibevelServiceConfig.getDeviceId(), client.getToken(), "android");
        EnvironmentService.getInstance(context).addDevice(device, new EnvironmentCallback.DeviceInfoReturn() {
            @Override
            public void returnSuccess(DeviceInfo deviceInfo) {
            }

            @Override
            public void returnError(MibevelError error) {
            }
        });
    }
}
