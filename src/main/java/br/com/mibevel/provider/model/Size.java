/*
 * Holds two integer dimensions read from the store configuration and used as a proportion. Both
 * default to 0 when the JSON lacks them, so a caller that divides one by the other must guard
 * against a zero.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Width and height proportion of the product picture (store configuration "sizeImageProduct").
 */
public class Size {
    @Expose
    @SerializedName("Height")
    private int height;
    @Expose
    @SerializedName("Width")
    private int width;

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
