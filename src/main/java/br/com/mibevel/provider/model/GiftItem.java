/*
 * One item picked for a gift, named by its Id and by the SellerId that offers it. A GiftRequest
 * sends a list of these.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GiftItem {
    @Expose
    @SerializedName("Id")
    private String id;
    @Expose
    @SerializedName("SellerId")
    private String sellerId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSellerId() {
        return sellerId;
    }

    public void setSellerId(String sellerId) {
        this.sellerId = sellerId;
    }
}
