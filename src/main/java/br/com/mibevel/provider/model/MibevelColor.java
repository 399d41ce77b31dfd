/*
 * A colour read from the theme JSON, which getFormattedColor turns into an Android colour int.
 */
package br.com.mibevel.provider.model;

import android.graphics.Color;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A theme colour: red, green and blue from 0 to 255, alpha from 0 to 1.
 */
public class MibevelColor implements Cloneable {
    @Expose
    @SerializedName("R")
    private int r;
    @Expose
    @SerializedName("G")
    private int g;
    @Expose
    @SerializedName("B")
    private int b;
    /**
     * Alpha starts at 1, so a colour whose JSON lacks A, or one built with the three-argument
     * constructor, is opaque.
     */
    @Expose
    @SerializedName("A")
    private float a = 1f;

    public MibevelColor() {
    }

    public MibevelColor(int r, int g, int b) {
        this.r = r;
        this.g = g;
        this.b = b;
    }

    public float getA() {
        return a;
    }

    public void setA(float a) {
        this.a = a;
    }

    public int getFormattedColor() {
        // Alpha is scaled to 0..255 before Color.argb is called. For example, a = 0.5 gives
        // round(127.5) = 128.
        return Color.argb(Math.round(a * 255), r, g, b);
    }

    /**
     * A shallow copy through Object.clone is enough here because every field is a primitive.
     */
    @Override
    public MibevelColor clone() {
        try {
            return (MibevelColor) super.clone();
        } catch (CloneNotSupportedException e) {
            // This cannot be reached, because the class implements Cloneable.
            throw new AssertionError(e);
        }
    }
}
