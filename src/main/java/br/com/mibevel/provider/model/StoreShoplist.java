/*
 * Holds a shopping list read from JSON, with an id, name, description, image and its
 * StoreShoplistDetail items. The id is a boxed Integer, unlike ShoppingList's string id, and stays
 * null when absent; no field has accessors.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StoreShoplist {
    @Expose
    @SerializedName("Id")
    private Integer id;
    @Expose
    @SerializedName("Name")
    private String name;
    @Expose
    @SerializedName("Description")
    private String description;
    @Expose
    @SerializedName("Image")
    private String image;
    @Expose
    @SerializedName("Items")
    private List<StoreShoplistDetail> items;
}
