/*
 * Request body for a freight simulation, giving Gson a postal code and the cart items under the
 * keys PostalCode and Items.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FreightSimulation {
    @Expose
    @SerializedName("PostalCode")
    private String postalCode;
    @Expose
    @SerializedName("Items")
    private List<CartItem> items;

    /**
     * The constructor is the only way to set both fields.
     */
    public FreightSimulation(String postalCode, List<CartItem> items) {
        this.postalCode = postalCode;
        this.items = items;
    }
}
