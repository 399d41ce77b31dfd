/*
 * Seller data linked to a cart, mapped by Gson to CartId, Code and Name. It is Serializable, so it
 * can also go through Java serialization.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The code of the seller (employee) credited with the cart.
 */
public class Employee implements Serializable {
    /**
     * Ties the code to a cart. All three fields are free text, and the setters store them without
     * checks.
     */
    @Expose
    @SerializedName("CartId")
    private String cartId;
    @Expose
    @SerializedName("Code")
    private String code;
    @Expose
    @SerializedName("Name")
    private String name;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
