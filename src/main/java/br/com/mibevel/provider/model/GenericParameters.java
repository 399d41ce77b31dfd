/*
 * A plain bean that Gson writes as the JSON body of shopping list calls. Its getters and setters
 * read and write the five fields with no checks, so any field the caller leaves unset goes out as
 * its default.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of the shopping list calls: which client, which list, its name, page and products.
 */
public class GenericParameters {
    @Expose
    @SerializedName("ClientToken")
    private String clientToken;
    @Expose
    @SerializedName("Id")
    private String id;
    @Expose
    @SerializedName("Name")
    private String name;
    /**
     * Page is a primitive int, so an unset page is still written, as 0, rather than left out.
     */
    @Expose
    @SerializedName("Page")
    private int page;
    /**
     * Products stays null until set. The setter keeps the caller's list reference, so later
     * changes to that list show up in the body.
     */
    @Expose
    @SerializedName("Products")
    private List<Product> products;

    public String getClientToken() {
        return clientToken;
    }

    public void setClientToken(String clientToken) {
        this.clientToken = clientToken;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public List<Product> getProducts() {
        return products;
    }

    public void setProducts(List<Product> products) {
        this.products = products;
    }
}
