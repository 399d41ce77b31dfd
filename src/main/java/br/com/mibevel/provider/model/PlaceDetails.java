/*
 * An address for a place id, read from the PlaceId and Address keys; no accessors are declared.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PlaceDetails {
    @Expose
    @SerializedName("PlaceId")
    private String placeId;
    @Expose
    @SerializedName("Address")
    private ClientAddress address;
}
