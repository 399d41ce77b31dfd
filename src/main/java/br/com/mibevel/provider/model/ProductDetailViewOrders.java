/*
 * The ordered list of ProductDetailViewOrder entries plus an int InfiniteScrollOrderBy code. Both
 * have getters only, so they come from JSON.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Store configuration "orderViewsInProdut": which blocks the product page shows, in which order.
 */
public class ProductDetailViewOrders {
    /**
     * The getter returns the stored ArrayList, so edits by a caller reorder this configuration.
     */
    @Expose
    @SerializedName("ProductDetailOrders")
    private ArrayList<ProductDetailViewOrder> productDetailOrders;
    @Expose
    @SerializedName("InfiniteScrollOrderBy")
    private int infiniteScrollOrderBy;

    public ArrayList<ProductDetailViewOrder> getProductDetailOrders() {
        return productDetailOrders;
    }

    public int getInfiniteScrollOrderBy() {
        return infiniteScrollOrderBy;
    }
}
