package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A variation (e.g. colour, size) in the order the product page lists it. Type 1 is a size,
 * 2 a colour, other values a plain list.
 */
public class OrderVariation implements Serializable, Comparable<OrderVariation> {
    @Expose
    @SerializedName("Name")
    private String name;
    @Expose
    @SerializedName("Type")
    private int type;
    @Expose
    @SerializedName("Order")
    private int order;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    @Override
    public int compareTo(OrderVariation other) {
        return Integer.compare(order, other.order);
    }
}
