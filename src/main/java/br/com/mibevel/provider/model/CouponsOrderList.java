/*
 * Unwraps the Coupons list of an answer. It is null when the key is missing, since the field has
 * no initial value.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CouponsOrderList {
    @Expose
    @SerializedName("Coupons")
    private List<Coupon> coupons;

    public List<Coupon> getCoupons() {
        return coupons;
    }
}
