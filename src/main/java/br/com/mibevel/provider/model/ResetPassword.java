/*
 * Builds the body of a password reset: the e-mail, a pin and the new password. Pin and password
 * have setters but no getters here; Gson reads the fields directly when it serializes the request.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResetPassword {
    @Expose
    @SerializedName("Email")
    private String email;
    @Expose
    @SerializedName("Pin")
    private String pin;
    @Expose
    @SerializedName("Password")
    private String password;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
