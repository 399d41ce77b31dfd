/*
 * Wraps one product id for the favorites list.
 */
package br.com.mibevel.provider.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A favourite product, by its real product id; favourites sort by that id.
 */
public class Favorite implements Comparable<Favorite> {
    @Expose
    @SerializedName("RealProductId")
    private String realProductId;

    public Favorite(String realProductId) {
        this.realProductId = realProductId;
    }

    public String getRealProductId() {
        return realProductId;
    }

    @Override
    public int compareTo(@NonNull Favorite other) {
        // String.valueOf turns a null id into the text null, so the comparison never throws. It
        // compares text, so id 10 sorts before 9.
        return String.valueOf(realProductId).compareTo(String.valueOf(other.realProductId));
    }
}
