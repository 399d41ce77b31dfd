/*
 * A gift read by Gson from the Id and AvailableItems keys.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A gift the cart earned; the client picks among its available items.
 */
public class Gift implements Serializable {
    @Expose
    @SerializedName("Id")
    private String id;
    /**
     * availableItems has a getter but no setter, so it is filled only when the object is read from
     * JSON.
     */
    @Expose
    @SerializedName("AvailableItems")
    private List<CartItem> availableItems;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<CartItem> getAvailableItems() {
        return availableItems;
    }
}
