package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Cart items that share the same freight options: the options (Available), the chosen one
 * (Selected) and, when the seller's items split further, the next group (Subgroup).
 */
public class FreightByGroup {
    @Expose
    @SerializedName("Items")
    private List<CartItem> items;
    @Expose
    @SerializedName("Available")
    private List<Freight> available;
    @Expose
    @SerializedName("Selected")
    private Freight selected;
    @Expose
    @SerializedName("Subgroup")
    private FreightByGroup subgroup;

    public List<CartItem> getItems() {
        return items;
    }

    public void setItems(List<CartItem> items) {
        this.items = items;
    }

    public List<Freight> getAvailable() {
        return available;
    }

    public void setAvailable(List<Freight> available) {
        this.available = available;
    }

    public Freight getSelected() {
        return selected;
    }

    public void setSelected(Freight selected) {
        this.selected = selected;
    }

    public FreightByGroup getSubgroup() {
        return subgroup;
    }

    public void setSubgroup(FreightByGroup subgroup) {
        this.subgroup = subgroup;
    }
}
