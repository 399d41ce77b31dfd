/*
 * Holds the summary of a product's reviews as read from JSON: an average and how many reviews it
 * is built from. Both are primitives, so a missing key reads as 0.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProductRatingResume {
    @Expose
    @SerializedName("Average")
    private double average;
    @Expose
    @SerializedName("Count")
    private int count;

    public double getAverage() {
        return average;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
