/*
 * Request body that picks freight options for a cart, with one id for each entry of FreightIds.
 * The constructor is the only way to set the fields.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MultiFreightRequest {
    @Expose
    @SerializedName("CartId")
    private String cartId;
    @Expose
    @SerializedName("FreightIds")
    private List<String> freightIds;

    public MultiFreightRequest(String cartId, List<String> freightIds) {
        this.cartId = cartId;
        this.freightIds = freightIds;
    }
}
