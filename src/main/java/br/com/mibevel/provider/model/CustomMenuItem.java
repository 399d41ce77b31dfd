/*
 * A menu entry read from JSON, with name, icon, position and redirect target. After parsing, name,
 * icon and redirect can be replaced, but the order cannot.
 */
package br.com.mibevel.provider.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A menu entry; entries sort by their order.
 */
public class CustomMenuItem implements Comparable<CustomMenuItem> {
    @Expose
    @SerializedName("Name")
    private String name;
    @Expose
    @SerializedName("Icon")
    private String icon;
    @Expose
    @SerializedName("Order")
    private Integer order;
    @Expose
    @SerializedName("Redirect")
    private Redirect redirect;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public Integer getOrder() {
        return order;
    }

    public Redirect getRedirect() {
        return redirect;
    }

    public void setRedirect(Redirect redirect) {
        this.redirect = redirect;
    }

    @Override
    public int compareTo(@NonNull CustomMenuItem other) {
        // Delegates to Integer.compareTo, so order must be non-null on both sides or a
        // NullPointerException is thrown. With orders 3 and 1 the result is positive, so the item
        // with order 1 sorts first.
        return order.compareTo(other.order);
    }
}
