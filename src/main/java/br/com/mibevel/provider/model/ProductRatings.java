/*
 * Names which product's reviews to fetch and which page of them, as Gson serializes them to "Id"
 * and "Page". Page is a primitive int, so an unset page goes out as 0.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProductRatings {
    @Expose
    @SerializedName("Id")
    private String id;
    @Expose
    @SerializedName("Page")
    private int page;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
