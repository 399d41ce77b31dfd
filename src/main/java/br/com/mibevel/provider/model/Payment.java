/*
 * Payment state of a cart: a type code, the gift cards applied, and two lists of PaymentMethod
 * under the PaymentMethods and AvailablePaymentMethods keys.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Payment implements Serializable {
    @Expose
    @SerializedName("Type")
    private int type;
    /**
     * The three lists have getters only and are null when the JSON omits them. The getters return
     * the stored list, so edits by a caller change this object.
     */
    @Expose
    @SerializedName("GiftCards")
    private List<GiftCard> giftCards;
    @Expose
    @SerializedName("PaymentMethods")
    private List<PaymentMethod> paymentMethods;
    @Expose
    @SerializedName("AvailablePaymentMethods")
    private List<PaymentMethod> availablePaymentMethods;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<GiftCard> getGiftCards() {
        return giftCards;
    }

    public List<PaymentMethod> getPaymentMethods() {
        return paymentMethods;
    }

    public List<PaymentMethod> getAvailablePaymentMethods() {
        return availablePaymentMethods;
    }
}
