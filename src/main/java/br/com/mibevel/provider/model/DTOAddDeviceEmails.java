/*
 * Pairs an e-mail with a device id for a request body. Gson writes them under Email and DeviceId
 * and, by default, leaves out either one when it is null.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DTOAddDeviceEmails {
    @Expose
    @SerializedName("Email")
    private String email;
    @Expose
    @SerializedName("DeviceId")
    private String deviceId;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
