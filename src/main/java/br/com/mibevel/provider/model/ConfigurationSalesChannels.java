/*
 * Unwraps the SalesChannels list from a configuration answer. The getter returns the list Gson
 * built, or null when the key is absent.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ConfigurationSalesChannels {
    @Expose
    @SerializedName("SalesChannels")
    private List<SalesChannel> salesChannels;

    public List<SalesChannel> getSalesChannels() {
        return salesChannels;
    }
}
