/*
 * Gson model of an advertising banner, filled from the Id, Image, DisplayMode, Type and Interval
 * keys. The two nested holders give int codes for the type and display fields. Both codes are 0 by
 * default, so a banner lacking those keys reads as BannerType.Default and BannerDisplay.OneTime.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AdvertisementsBanner {

    @SerializedName("Id")
    @Expose
    private int Id = 0;
    @SerializedName("Image")
    @Expose
    private String Image;
    /**
     * The JSON key is "DisplayMode", but the field and its accessors are named Display.
     */
    @SerializedName("DisplayMode")
    @Expose
    private int Display = 0;
    @SerializedName("Type")
    @Expose
    private int Type = 0;
    @SerializedName("Interval")
    @Expose
    private float Interval = 0;

    public void setImage(String Image) {
        this.Image = Image;
    }

    public String getImage() {
        return this.Image;
    }


    public void setType(int Type) {
        this.Type = Type;
    }

    public int getType() {
        return this.Type;
    }


    public void setDisplay(int Display) {
        this.Display = Display;
    }

    public int getDisplay() {
        return this.Display;
    }


    public void setId(int Id) {
        this.Id = Id;
    }

    public int getId() {
        return this.Id;
    }


    public float getInterval() {
        return Interval;
    }

    public void setInterval(float interval) {
        Interval = interval;
    }

    /**
     * These codes are plain int constants rather than an enum, so a value the server sends outside
     * 0..1 still fits in the field.
     */
    public static class BannerType {

        public static final int Default = 0;
        public static final int OkButton = 1;
    }

    /**
     * The value 2, IntervalTime, is the one case where the Interval field goes with the display
     * mode.
     */
    public static class BannerDisplay {

        public static final int OneTime = 0;
        public static final int EveryTime = 1;
        public static final int IntervalTime = 2;
    }
}
