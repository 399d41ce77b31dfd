/*
 * Holds a reply attached to a review through ProductRating's Comment list, mapped by Gson from
 * "Text" and "Date"; the date stays the raw string from the JSON, with no parsing here.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProductRatingComment {
    @Expose
    @SerializedName("Text")
    private String text;
    @Expose
    @SerializedName("Date")
    private String date;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
