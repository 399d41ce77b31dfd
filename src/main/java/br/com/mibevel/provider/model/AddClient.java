package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Attaches the client with this token (or this PIN, to unlock a blocked user) to the cart.
 */
public class AddClient {
    @Expose
    @SerializedName("CartId")
    private String cartId;
    @Expose
    @SerializedName("Token")
    private String token;
    @Expose
    @SerializedName("Pin")
    private String pin;

    public void setCartId(String cartId) {
        this.cartId = cartId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }
}
