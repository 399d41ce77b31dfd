/*
 * Carries the search to run for a brand's result page, together with the brand's id, display name
 * and the title to show. It is filled only from JSON, with no setters, and only the criteria,
 * brand name and title have getters.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Opens the search result of one brand.
 */
public class RedirectWithBrandId {
    @Expose
    @SerializedName("SearchCriteria")
    private SearchCriteria searchCriteria;
    @Expose
    @SerializedName("BrandId")
    private String brandId;
    @Expose
    @SerializedName("BrandName")
    private String brandName;
    @Expose
    @SerializedName("Title")
    private String title;

    public SearchCriteria getSearchCriteria() {
        return searchCriteria;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getTitle() {
        return title;
    }
}
