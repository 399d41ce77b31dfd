/*
 * Holds one customer review of a product as Gson maps it from the JSON keys named in each
 * annotation: who wrote it, the opinion text, a date kept as an unparsed string, a numeric rating
 * and the replies to it. The class does no checking, and every field stays null until
 * deserialization or a setter fills it.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProductRating {
    @Expose
    @SerializedName("Username")
    private String username;
    @Expose
    @SerializedName("Opinion")
    private String opinion;
    @Expose
    @SerializedName("Date")
    private String date;
    /**
     * Boxed Float, so a review whose JSON lacks "Rating" leaves this null rather than 0, and
     * callers that unbox it must check for null first.
     */
    @Expose
    @SerializedName("Rating")
    private Float rating;
    @Expose
    @SerializedName("Comment")
    private List<ProductRatingComment> comment;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getOpinion() {
        return opinion;
    }

    public void setOpinion(String opinion) {
        this.opinion = opinion;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Float getRating() {
        return rating;
    }

    public void setRating(Float rating) {
        this.rating = rating;
    }

    public List<ProductRatingComment> getComment() {
        return comment;
    }

    public void setComment(List<ProductRatingComment> comment) {
        this.comment = comment;
    }
}
