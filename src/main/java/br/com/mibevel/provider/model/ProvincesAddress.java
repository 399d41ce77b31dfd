/*
 * Wraps the list of province names that a JSON response returns under "Provinces"; it is null when
 * the key is missing.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProvincesAddress {
    @Expose
    @SerializedName("Provinces")
    private List<String> provinces;

    public List<String> getProvinces() {
        return provinces;
    }
}
