/*
 * Holds two URLs read from a JSON response, one for a size chart and one for a virtual fitting
 * page; each is null when its key is absent.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SizeBayResult {
    @Expose
    @SerializedName("SizechartURL")
    private String sizechartURL;
    @Expose
    @SerializedName("VirtualFittingURL")
    private String virtualFittingURL;

    public String getSizechartURL() {
        return sizechartURL;
    }

    public String getVirtualFittingURL() {
        return virtualFittingURL;
    }
}
