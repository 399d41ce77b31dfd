/*
 * A bug report body with email, description and device under their JSON keys; only the description
 * can be set from code here.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BugReport {
    @Expose
    @SerializedName("Email")
    private String email;
    @Expose
    @SerializedName("Description")
    private String description;
    @Expose
    @SerializedName("Device")
    private String device;

    public void setDescription(String description) {
        this.description = description;
    }
}
