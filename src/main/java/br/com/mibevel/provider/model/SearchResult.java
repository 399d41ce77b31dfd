/*
 * Holds the result of a search: the page of products found, the terms the search reports back and
 * the total number of matches. Total is a primitive, so a response without it reads as 0, while
 * the lists stay null rather than empty when their keys are missing.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchResult {
    @Expose
    @SerializedName("Products")
    private List<Product> products;
    @Expose
    @SerializedName("Terms")
    private List<String> terms;
    @Expose
    @SerializedName("Total")
    private int total;

    public List<Product> getProducts() {
        return products;
    }

    public void setProducts(List<Product> products) {
        this.products = products;
    }

    public List<String> getTerms() {
        return terms;
    }

    public void setTerms(List<String> terms) {
        this.terms = terms;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
