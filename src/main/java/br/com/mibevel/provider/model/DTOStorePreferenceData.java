/*
 * Reads the store's CountryCode as a raw string. It is not checked against the CountryCode enum
 * here.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DTOStorePreferenceData {
    @Expose
    @SerializedName("CountryCode")
    private String countryCode;

    public String getCountryCode() {
        return countryCode;
    }
}
