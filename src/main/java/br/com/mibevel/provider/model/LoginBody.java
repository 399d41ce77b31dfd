/*
 * Login request body whose four fields map to the Email, Password, Pin and Token keys.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginBody {
    @Expose
    @SerializedName("Email")
    private String email;
    @Expose
    @SerializedName("Password")
    private String password;
    /**
     * Fields left unset stay null, and Gson's default settings do not write them. A body may
     * therefore carry only some of the four values.
     */
    @Expose
    @SerializedName("Pin")
    private String pin;
    @Expose
    @SerializedName("Token")
    private String token;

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

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
