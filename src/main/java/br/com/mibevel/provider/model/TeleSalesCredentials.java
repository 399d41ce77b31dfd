/*
 * Holds an e-mail, a password and a Utm value, with a getter and a setter for each, and names the
 * preference key under which the whole object is stored. The key constant must stay unchanged, or
 * credentials stored under the old key can no longer be found.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Telesales log-in kept in the preferences (as Gson JSON under KEY_TELESALES_CREDENTIALS) and sent
 * in the request headers.
 */
public class TeleSalesCredentials {
    @Expose
    @SerializedName("Email")
    private String email;
    @Expose
    @SerializedName("Password")
    private String password;
    @Expose
    @SerializedName("Utm")
    private String utm;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUtm() {
        return utm;
    }

    public void setUtm(String utm) {
        this.utm = utm;
    }

    public static final String KEY_TELESALES_CREDENTIALS = "TeleSalesCredentials";
}
