/*
 * Reply telling whether PostalCode is in range. InRange is false when missing.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PostalCodeRangeResponse {
    @Expose
    @SerializedName("PostalCode")
    private String postalCode;
    @Expose
    @SerializedName("InRange")
    private boolean inRange;
}
