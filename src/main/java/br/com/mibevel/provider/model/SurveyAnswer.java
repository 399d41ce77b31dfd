/*
 * Holds one survey answer: an integer rating for a named feature and a comment. The fields are
 * private with no accessors, so only Gson fills or reads them.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SurveyAnswer {
    @Expose
    @SerializedName("Feature")
    private String feature;
    @Expose
    @SerializedName("Rating")
    private int rating;
    @Expose
    @SerializedName("Comment")
    private String comment;
}
