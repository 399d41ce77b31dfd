/*
 * Pairs a product name and its SKUs with the extended warranty offering that applies to them, all
 * filled by Gson from JSON. Only the name has a setter; the SKU list and the Offering come from
 * deserialization and stay null if their keys are absent.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProductWithExtendedWarranty {
    @Expose
    @SerializedName("Name")
    private String name;
    @Expose
    @SerializedName("Skus")
    private List<Sku> skus;
    @Expose
    @SerializedName("ExtendedWarranty")
    private Offering extendedWarranty;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Sku> getSkus() {
        return skus;
    }

    public Offering getExtendedWarranty() {
        return extendedWarranty;
    }
}
