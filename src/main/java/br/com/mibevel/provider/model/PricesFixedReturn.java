/*
 * The class is itself a list, so Gson can read a top-level JSON array of tiers directly into it.
 * Each PriceFixed holds a value, a list price, a minimum quantity and an optional date range.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Quantity price tiers of a SKU (take more, pay less), as the pricing API sends them.
 */
public class PricesFixedReturn extends ArrayList<PricesFixedReturn.PriceFixed> {
    public static class PriceFixed {
        /**
         * The keys here are lower-case, unlike the other models, to match this API's JSON.
         */
        @Expose
        @SerializedName("value")
        private float value;
        @Expose
        @SerializedName("listPrice")
        private float listPrice;
        /**
         * minQuantity is an int that reads as 0 when the JSON omits it.
         */
        @Expose
        @SerializedName("minQuantity")
        private int minQuantity;
        @Expose
        @SerializedName("dateRange")
        private DateRange dateRange;

        public float getValue() {
            return value;
        }

        public float getListPrice() {
            return listPrice;
        }

        public int getMinQuantity() {
            return minQuantity;
        }

        public DateRange getDateRange() {
            return dateRange;
        }
    }

    /**
     * from and to stay raw strings, since no date parsing happens in this class.
     */
    public static class DateRange {
        @Expose
        @SerializedName("from")
        private String from;
        @Expose
        @SerializedName("to")
        private String to;

        public String getFrom() {
            return from;
        }

        public String getTo() {
            return to;
        }
    }
}
