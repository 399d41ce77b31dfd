/*
 * Device registration data set only in the constructor, with no getters or setters. Gson writes it
 * to JSON under DeviceId, Token and Platform.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeviceInfo {
    @Expose
    @SerializedName("DeviceId")
    private String deviceId;
    @Expose
    @SerializedName("Token")
    private String token;
    @Expose
    @SerializedName("Platform")
    private String platform;

    public DeviceInfo(String deviceId, String token, String platform) {
        this.deviceId = deviceId;
        this.token = token;
        this.platform = platform;
    }
}
