/*
 * A coupon applied to a cart, mapped to and from JSON by Gson and Serializable so it can also go
 * through Java serialization.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Coupon implements Serializable {
    @Expose
    @SerializedName("CartId")
    private String cartId;
    @Expose
    @SerializedName("Code")
    private String code;
    /**
     * A float, so a missing Value key reads as 0 and amounts have float precision.
     */
    @Expose
    @SerializedName("Value")
    private float value;
    /**
     * No setter, so the gift id is filled only when Gson reads it.
     */
    @Expose
    @SerializedName("GiftId")
    private String giftId;

    public String getCartId() {
        return cartId;
    }

    public void setCartId(String cartId) {
        this.cartId = cartId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public String getGiftId() {
        return giftId;
    }
}
