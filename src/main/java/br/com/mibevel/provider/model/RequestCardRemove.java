/*
 * Builds a request body that names a cart and an account; both values are fixed at construction
 * and have no getters, and Gson reads the fields directly.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RequestCardRemove {
    @Expose
    @SerializedName("CartId")
    private String cartId;
    @Expose
    @SerializedName("AccountId")
    private String accountId;

    public RequestCardRemove(String cartId, String accountId) {
        this.cartId = cartId;
        this.accountId = accountId;
    }
}
