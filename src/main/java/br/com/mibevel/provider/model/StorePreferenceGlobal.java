/*
 * Reads the store's name from a preference JSON under "StoreName"; it is null when the key is
 * absent.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StorePreferenceGlobal {
    @Expose
    @SerializedName("StoreName")
    private String storeName;

    public String getStoreName() {
        return storeName;
    }
}
