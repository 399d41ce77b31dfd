/*
 * Gson model whose four login flags are filled from the JSON keys named in SerializedName. The
 * getters box the primitive fields, so they never return null, and a key missing from the JSON
 * reads as false.
 */
package br.com.mibevel.base.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The ways of logging in that the store offers (config configTypesLogin).
 */
public class LoginOptionData {
    @Expose
    @SerializedName("LoginWithEmailAndPasswrd")
    private boolean loginWithEmailAndPasswrd;
    @Expose
    @SerializedName("LoginWithGoogle")
    private boolean loginWithGoogle;
    @Expose
    @SerializedName("LoginWithFacebook")
    private boolean loginWithFacebook;
    @Expose
    @SerializedName("LoginWithPin")
    private boolean loginWithPin;

    public Boolean getLoginWithEmailAndPasswrd() {
        return loginWithEmailAndPasswrd;
    }

    public Boolean getLoginWithGoogle() {
        return loginWithGoogle;
    }

    public Boolean getLoginWithFacebook() {
        return loginWithFacebook;
    }

    public Boolean getLoginWithPin() {
        return loginWithPin;
    }
}
