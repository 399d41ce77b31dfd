/*
 * Represents one shopping list with its id, name, description, image, item count, total value and
 * the products it holds. All fields have getters and setters, so code can build or edit a list
 * locally as well as read it from JSON. Quantity and total are primitives that default to 0, and
 * nothing here recomputes them from the product list, so they keep whatever value the JSON or a
 * setter gave, even after the products are replaced.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ShoppingList {
    @Expose
    @SerializedName("Id")
    private String id;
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
    @SerializedName("Quantity")
    private int quantity;
    @Expose
    @SerializedName("Total")
    private float total;
    @Expose
    @SerializedName("Products")
    private List<Product> products;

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public float getTotal() {
        return total;
    }

    public void setTotal(float total) {
        this.total = total;
    }

    public List<Product> getProducts() {
        return products;
    }

    public void setProducts(List<Product> products) {
        this.products = products;
    }
}
