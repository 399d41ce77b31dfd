/*
 * A product as read from JSON: ids, names, description, brand, category, DValue, quantity, SKUs,
 * variations, specifications, images and collection flags. Some fields are public and capitalised
 * and can be read directly. Others are private behind accessors. isSelected has no Gson
 * annotations.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * A catalogue product with its SKUs. Availability tells whether any SKU can be bought; isSelected
 * is only kept by the screens (e.g. the products ticked in a shopping list).
 */
public class Product implements Serializable {
    /**
     * Id is public and also has a getter and a setter, so code can change it either way. RealId is
     * a separate key held in its own field.
     */
    @Expose
    @SerializedName("Id")
    public String Id;
    @Expose
    @SerializedName("RealId")
    private String realId;
    @Expose
    @SerializedName("Name")
    private String name;
    /**
     * ProductName is a separate key from Name, and the class does not keep the two in step.
     */
    @Expose
    @SerializedName("ProductName")
    public String ProductName;
    @Expose
    @SerializedName("Description")
    private String description;
    @Expose
    @SerializedName("Brand")
    private String brand;
    @Expose
    @SerializedName("Category")
    private String category;
    /**
     * DValue is a primitive float with a setter; it reads as 0 when the JSON omits it.
     */
    @Expose
    @SerializedName("DValue")
    private float dValue;
    @Expose
    @SerializedName("Quantity")
    private int quantity;
    /**
     * Availability is public but has no setter method, so code outside the class can still assign
     * it directly.
     */
    @Expose
    @SerializedName("Availability")
    public boolean Availability;
    @Expose
    @SerializedName("Skus")
    public List<Sku> Skus;
    @Expose
    @SerializedName("Variations")
    private List<String> variations;
    /**
     * The JSON key is spelled OrderedVarations and the field matches it, so changing the
     * SerializedName would stop the list from being read. OrderVariation compares by its order, so
     * Collections.sort on this list puts it in product page order.
     */
    @Expose
    @SerializedName("OrderedVarations")
    public List<OrderVariation> OrderedVarations;
    @Expose
    @SerializedName("OrderedSpecification")
    public List<OrderSpecification> OrderedSpecification;
    /**
     * Maps each key to a list of strings; OrderedSpecification holds name and value pairs in a
     * fixed order instead.
     */
    @Expose
    @SerializedName("Specifications")
    public HashMap<String, List<String>> Specifications;
    /**
     * Maps a string key to a string; this class does not interpret either side.
     */
    @Expose
    @SerializedName("ImageColorsPerVariation")
    public HashMap<String, String> ImageColorsPerVariation;
    /**
     * Each Image builds sized addresses through getUrl, which appends width and height query
     * parameters.
     */
    @Expose
    @SerializedName("Images")
    public List<Image> Images;
    @Expose
    @SerializedName("Collection")
    public List<CollectionItem> Collection;
    @Expose
    @SerializedName("ProductReference")
    private String productReference;
    @Expose
    @SerializedName("RetailOnlyStore")
    private boolean retailOnlyStore;
    /**
     * The field is not transient, so Java serialization of a Product carries the flag along.
     */
    public boolean isSelected;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        this.Id = id;
    }

    public String getRealId() {
        return realId;
    }

    public void setRealId(String realId) {
        this.realId = realId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProductName() {
        return ProductName;
    }

    public String getDescription() {
        return description;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public float getDValue() {
        return dValue;
    }

    public void setDValue(float dValue) {
        this.dValue = dValue;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public boolean isAvailability() {
        return Availability;
    }

    public List<Sku> getSkus() {
        return Skus;
    }

    public List<String> getVariations() {
        return variations;
    }

    public void setVariations(List<String> variations) {
        this.variations = variations;
    }

    public String getProductReference() {
        return productReference;
    }

    public void setProductReference(String productReference) {
        this.productReference = productReference;
    }

    public boolean isRetailOnlyStore() {
        return retailOnlyStore;
    }

    /**
     * A collection the product belongs to, shown as a flag image on the product page.
     */
    public static class CollectionItem implements Serializable {
        /**
         * Only image has a getter; id is read from JSON into a private field.
         */
        @Expose
        @SerializedName("Id")
        private String id;
        @Expose
        @SerializedName("Image")
        private String image;

        public String getImage() {
            return image;
        }
    }
}
