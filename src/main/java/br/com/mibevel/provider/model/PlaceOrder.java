/*
 * Request body that places the order for a cart, carrying the credit cards and a reCAPTCHA token.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PlaceOrder {
    @Expose
    @SerializedName("CartId")
    private String cartId;
    /**
     * The setter keeps the caller's list reference, so later changes to that list show up in the
     * body.
     */
    @Expose
    @SerializedName("CreditCards")
    private List<CreditCard> creditCards;
    /**
     * With Gson's default settings, a null token leaves the RecaptchaToken key out of the JSON.
     */
    @Expose
    @SerializedName("RecaptchaToken")
    private String recaptchaToken;

    public String getCartId() {
        return cartId;
    }

    public void setCartId(String cartId) {
        this.cartId = cartId;
    }

    public List<CreditCard> getCreditCards() {
        return creditCards;
    }

    public void setCreditCards(List<CreditCard> creditCards) {
        this.creditCards = creditCards;
    }

    public String getRecaptchaToken() {
        return recaptchaToken;
    }

    public void setRecaptchaToken(String recaptchaToken) {
        this.recaptchaToken = recaptchaToken;
    }
}
