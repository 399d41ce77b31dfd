/*
 * An offering tied to a cart item through CartId and ItemId. It carries a name, an info text, a
 * type code, a price and a selected flag, which Gson maps from the matching keys.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A service offered with a cart item (e.g. extended warranty).
 */
public class Offering implements Serializable {
    @Expose
    @SerializedName("CartId")
    private String cartId;
    /**
     * ItemId and Info have getters only, so they come from the reply. The other fields also have
     * setters and can be changed in code.
     */
    @Expose
    @SerializedName("ItemId")
    private String itemId;
    @Expose
    @SerializedName("OfferingId")
    private String offeringId;
    @Expose
    @SerializedName("Name")
    private String name;
    @Expose
    @SerializedName("Info")
    private String info;
    /**
     * Type is a plain int code; this class gives it no meaning.
     */
    @Expose
    @SerializedName("Type")
    private int type;
    /**
     * Price is a primitive float, so an Offering whose JSON omits Price reads as 0.
     */
    @Expose
    @SerializedName("Price")
    private float price;
    /**
     * Selected is false when the JSON omits it.
     */
    @Expose
    @SerializedName("Selected")
    private boolean selected;

    public String getCartId() {
        return cartId;
    }

    public void setCartId(String cartId) {
        this.cartId = cartId;
    }

    public String getItemId() {
        return itemId;
    }

    public String getOfferingId() {
        return offeringId;
    }

    public void setOfferingId(String offeringId) {
        this.offeringId = offeringId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInfo() {
        return info;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
