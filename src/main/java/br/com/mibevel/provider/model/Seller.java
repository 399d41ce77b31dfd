/*
 * Models a seller's offer of a SKU, plus nested types for its special price and promotion teasers,
 * each read by Gson from JSON. A teaser reaches its values through Tearse, then Effect, then a
 * list of Parameter name and value pairs, all strings, so callers must find a parameter by name
 * and parse its value themselves. Every class here implements Serializable.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A seller's offer of a SKU: price, list price, stock and the promotions (tearse) that apply.
 */
public class Seller implements Serializable {
    @Expose
    @SerializedName("Id")
    public String Id;
    @Expose
    @SerializedName("Name")
    public String Name;
    /**
     * Price and ListPrice are primitive floats, so a missing value reads as 0 rather than null.
     */
    @Expose
    @SerializedName("Price")
    public float Price;
    @Expose
    @SerializedName("ListPrice")
    public float ListPrice;
    @Expose
    @SerializedName("Quantity")
    public int Quantity;
    @Expose
    @SerializedName("SpecialPrice")
    public SpecialPrice SpecialPrice;
    @Expose
    @SerializedName("BestInstallment")
    public Installment BestInstallment;
    /**
     * The JSON key is the lowercase "tearse", unlike the capitalized keys around it; the
     * annotation must match that spelling exactly or the list stays null.
     */
    @Expose
    @SerializedName("tearse")
    public List<Tearse> tearse;
    /**
     * Boxed Boolean, null when the JSON lacks the key, so checks must handle null as well as true
     * and false.
     */
    @Expose
    @SerializedName("RetailStoreOnly")
    private Boolean retailStoreOnly;

    public Boolean getRetailStoreOnly() {
        return retailStoreOnly;
    }

    /**
     * A price the seller grants under a condition described by DescriptionProductPage.
     */
    public static class SpecialPrice implements Serializable {
        @Expose
        @SerializedName("DescriptionProductPage")
        private String descriptionProductPage;
        /**
         * Boxed Float, so a special price missing from the JSON stays null instead of reading 0.
         */
        @Expose
        @SerializedName("Price")
        private Float price;

        public String getDescriptionProductPage() {
            return descriptionProductPage;
        }

        public Float getPrice() {
            return price;
        }
    }

    /**
     * A promotion teaser; its effect's parameters carry the values (e.g. a discount percentage).
     */
    public static class Tearse implements Serializable {
        @Expose
        @SerializedName("Effect")
        private Effect effect;

        public Effect getEffect() {
            return effect;
        }
    }

    public static class Effect implements Serializable {
        @Expose
        @SerializedName("Parameters")
        private List<Parameter> parameters;

        public List<Parameter> getParameters() {
            return parameters;
        }
    }

    public static class Parameter implements Serializable {
        @Expose
        @SerializedName("Name")
        private String name;
        @Expose
        @SerializedName("Value")
        private String value;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
