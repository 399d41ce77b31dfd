/*
 * Holds a subscription's Frequency and AddressId as text for Gson only, with no accessors.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DTOCartItemSubscription implements Serializable {
    @Expose
    @SerializedName("Frequency")
    private String frequency;
    @Expose
    @SerializedName("AddressId")
    private String addressId;
}
