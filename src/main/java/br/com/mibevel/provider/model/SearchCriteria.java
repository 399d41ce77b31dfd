/*
 * Bundles everything one search request carries; Gson serializes it as the request body. Most
 * fields are boxed types or references, so any left unset stays null, and Gson by default leaves
 * null fields out of its output unless serializeNulls is enabled. Because the class is
 * Serializable, FilterCriteria and FacetItem must also be Serializable for Java serialization of a
 * filled instance to succeed.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * What a search asks for: free text (Query), a catalogue query (ApiQuery), an EAN, filters and
 * order, a page (Page, Size) and the search API to use (e.g. "base").
 */
public class SearchCriteria implements Serializable {
    @Expose
    @SerializedName("Query")
    private String query;
    @Expose
    @SerializedName("ApiQuery")
    private String apiQuery;
    /**
     * EAN is public and, unlike the other fields, has no accessors, so code sets and reads it
     * directly.
     */
    @Expose
    @SerializedName("EAN")
    public String EAN;
    @Expose
    @SerializedName("OrderBy")
    private String orderBy;
    @Expose
    @SerializedName("SearchApi")
    private String searchApi;
    @Expose
    @SerializedName("Filter")
    private FilterCriteria filter;
    @Expose
    @SerializedName("FacetItems")
    private List<FacetItem> facetItems;
    /**
     * Boxed Boolean, so "not set" (null, left out of the JSON) stays distinct from an explicit
     * false.
     */
    @Expose
    @SerializedName("AutoComplete")
    private Boolean autoComplete;
    /**
     * Size and Page are boxed Integers for the same reason: while they are null, no value is sent.
     */
    @Expose
    @SerializedName("Size")
    private Integer size;
    @Expose
    @SerializedName("Page")
    private Integer page;

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getApiQuery() {
        return apiQuery;
    }

    public void setApiQuery(String apiQuery) {
        this.apiQuery = apiQuery;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public String getSearchApi() {
        return searchApi;
    }

    public void setSearchApi(String searchApi) {
        this.searchApi = searchApi;
    }

    public FilterCriteria getFilter() {
        return filter;
    }

    public void setFilter(FilterCriteria filter) {
        this.filter = filter;
    }

    public List<FacetItem> getFacetItems() {
        return facetItems;
    }

    public void setFacetItems(List<FacetItem> facetItems) {
        this.facetItems = facetItems;
    }

    public Boolean getAutoComplete() {
        return autoComplete;
    }

    public void setAutoComplete(Boolean autoComplete) {
        this.autoComplete = autoComplete;
    }

    public Integer getSize() {
        return size;
    }

    public void setSize(Integer size) {
        this.size = size;
    }

    public Integer getPage() {
        return page;
    }

    public void setPage(Integer page) {
        this.page = page;
    }
}
