/*
 * Describes one SKU as Gson reads it and adds one piece of local state, selected, that the JSON
 * does not carry. Sellers hold the offers, images and videos hold the media, and variations map a
 * variation name to its values; referenceId is a list of key and value Reference pairs, not a
 * single id. Because the class is Serializable, every nested type it holds must be Serializable
 * too for Java serialization to succeed.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * One buyable variant of a product: its variation values (name -> values), pictures and the
 * sellers that offer it.
 */
public class Sku implements Serializable {
    @Expose
    @SerializedName("Id")
    private String id;
    @Expose
    @SerializedName("SkuName")
    private String skuName;
    @Expose
    @SerializedName("Sellers")
    private List<Seller> sellers;
    @Expose
    @SerializedName("Images")
    private List<Image> images;
    /**
     * Declared as HashMap rather than Map, so Gson builds a HashMap, and iterating it does not
     * follow the order of the keys in the JSON.
     */
    @Expose
    @SerializedName("Variations")
    private HashMap<String, List<String>> variations;
    /**
     * Available, Kit and KitLook are primitives that read false when the JSON leaves them out.
     */
    @Expose
    @SerializedName("Available")
    private boolean available;
    @Expose
    @SerializedName("Kit")
    private boolean kit;
    @Expose
    @SerializedName("KitLook")
    private boolean kitLook;
    public boolean selected;
    @Expose
    @SerializedName("Ean")
    private String ean;
    @Expose
    @SerializedName("ReferenceId")
    private List<Reference> referenceId;
    @Expose
    @SerializedName("ComplementName")
    private String complementName;
    @Expose
    @SerializedName("MeasurementUnit")
    private String measurementUnit;
    /**
     * Primitive float, so a SKU without a measurement price reads as 0 rather than null.
     */
    @Expose
    @SerializedName("MeasurementPrice")
    private float measurementPrice;
    @Expose
    @SerializedName("Videos")
    private List<String> videos;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSkuName() {
        return skuName;
    }

    public void setSkuName(String skuName) {
        this.skuName = skuName;
    }

    public List<Seller> getSellers() {
        return sellers;
    }

    public void setSellers(List<Seller> sellers) {
        this.sellers = sellers;
    }

    public List<Image> getImages() {
        return images;
    }

    public HashMap<String, List<String>> getVariations() {
        return variations;
    }

    public void setVariations(HashMap<String, List<String>> variations) {
        this.variations = variations;
    }

    public boolean isAvailable() {
        return available;
    }

    public boolean isKit() {
        return kit;
    }

    public boolean isKitLook() {
        return kitLook;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean value) {
        this.selected = value;
    }

    public String getEan() {
        return ean;
    }

    public void setEan(String ean) {
        this.ean = ean;
    }

    public List<Reference> getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(List<Reference> referenceId) {
        this.referenceId = referenceId;
    }

    public String getComplementName() {
        return complementName;
    }

    public String getMeasurementUnit() {
        return measurementUnit;
    }

    public void setMeasurementUnit(String measurementUnit) {
        this.measurementUnit = measurementUnit;
    }

    public float getMeasurementPrice() {
        return measurementPrice;
    }

    public void setMeasurementPrice(float measurementPrice) {
        this.measurementPrice = measurementPrice;
    }

    public List<String> getVideos() {
        return videos;
    }

    /**
     * Holds one key and value pair from the "ReferenceId" list; it has getters only, so its values
     * come solely from the JSON.
     */
    public static class Reference implements Serializable {
        @Expose
        @SerializedName("Key")
        private String key;
        @Expose
        @SerializedName("Value")
        private String value;

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }
}
