/*
 * Adds the seller id and name to a freight group. Items, options, selection and subgroup come from
 * FreightByGroup, while these two fields say whose items they are.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FreightBySeller extends FreightByGroup {
    @Expose
    @SerializedName("SellerId")
    private String sellerId;
    @Expose
    @SerializedName("SellerName")
    private String sellerName;

    public String getSellerId() {
        return sellerId;
    }

    public void setSellerId(String sellerId) {
        this.sellerId = sellerId;
    }

    public String getSellerName() {
        return sellerName;
    }

    public void setSellerName(String sellerName) {
        this.sellerName = sellerName;
    }
}
