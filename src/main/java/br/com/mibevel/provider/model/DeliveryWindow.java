/*
 * A delivery time slot with start and end as strings and a price. It is mapped by Gson and
 * Serializable for Java serialization.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DeliveryWindow implements Serializable {
    @Expose
    @SerializedName("StartDate")
    private String startDate;
    @Expose
    @SerializedName("EndDate")
    private String endDate;
    /**
     * A float, so a missing Price reads as 0, and the amount has float precision, not exact
     * decimal precision.
     */
    @Expose
    @SerializedName("Price")
    private float price;

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }
}
