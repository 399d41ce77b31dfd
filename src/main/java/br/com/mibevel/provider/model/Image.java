package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A picture; Label "Variation" marks one that only illustrates a variation.
 */
public class Image implements Serializable {
    @Expose
    @SerializedName("ImageUrl")
    public String ImageUrl;
    @Expose
    @SerializedName("Label")
    public String Label;

    public Image() {
    }

    public Image(String imageUrl) {
        this.ImageUrl = imageUrl;
    }

    /**
     * The address of the picture resized to width x height, asked of the image server through
     * its query parameters.
     */
    public String getUrl(int width, int height) {
        if (ImageUrl == null)
            return null;
        return ImageUrl + (ImageUrl.contains("?") ? "&" : "?") + "width=" + width + "&height=" + height;
    }
}
