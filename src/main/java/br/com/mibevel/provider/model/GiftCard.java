/*
 * A gift card applied to a payment, holding its provider and value as read from the Provider and
 * Value keys.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GiftCard implements Serializable {
    @Expose
    @SerializedName("Provider")
    private String provider;
    /**
     * Value is a boxed Float, so it is null when the reply leaves it out, and unboxing it then
     * throws.
     */
    @Expose
    @SerializedName("Value")
    private Float value;

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public Float getValue() {
        return value;
    }

    public void setValue(Float value) {
        this.value = value;
    }
}
