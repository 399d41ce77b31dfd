/*
 * A named search filter with its selectable items, read from JSON and replaceable through setters.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Facet {
    @Expose
    @SerializedName("Name")
    private String name;
    @Expose
    @SerializedName("FacetItems")
    private List<FacetItem> facetItems;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the list Gson built, or null when FacetItems is absent, so callers iterating it must
     * guard against null.
     */
    public List<FacetItem> getFacetItems() {
        return facetItems;
    }

    public void setFacetItems(List<FacetItem> facetItems) {
        this.facetItems = facetItems;
    }
}
