/*
 * Request body that sets the payment method of a cart, with the credit cards to use. All fields
 * are fixed in the constructor.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PaymentRequest {
    @Expose
    @SerializedName("CartId")
    private String cartId;
    /**
     * paymentMethodId is an int, so it is always written, as 0 if the caller passes 0.
     */
    @Expose
    @SerializedName("PaymentMethodId")
    private int paymentMethodId;
    @Expose
    @SerializedName("CreditCards")
    private List<CreditCard> creditCards;

    public PaymentRequest(String cartId, int paymentMethodId, List<CreditCard> creditCards) {
        this.cartId = cartId;
        this.paymentMethodId = paymentMethodId;
        this.creditCards = creditCards;
    }
}
