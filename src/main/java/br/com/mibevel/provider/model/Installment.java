/*
 * One installment option of a payment method: a count, a value and a ready-made label for the
 * product page.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Installment implements Serializable {
    @Expose
    @SerializedName("Count")
    private int count;
    /**
     * Value is a primitive float, so a missing Value reads as 0 rather than null.
     */
    @Expose
    @SerializedName("Value")
    private float value;
    /**
     * The label has a getter but no setter, so it is set only when the object is read from JSON.
     */
    @Expose
    @SerializedName("InstallmentLabelProductPage")
    private String installmentLabelProductPage;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public String getInstallmentLabelProductPage() {
        return installmentLabelProductPage;
    }
}
