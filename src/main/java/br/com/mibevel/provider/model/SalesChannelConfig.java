/*
 * Holds the texts, image reference and button label for the sales channel start screen, exactly as
 * read from JSON. All six fields are strings with getters only, so the values come solely from
 * deserialization, and any one missing from the JSON stays null, which callers must allow for.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Texts and image of the sales channel start screen (store configuration "SalesChannelConfig").
 */
public class SalesChannelConfig {
    @Expose
    @SerializedName("Title")
    private String title;
    @Expose
    @SerializedName("Subtitle")
    private String subtitle;
    @Expose
    @SerializedName("Description")
    private String description;
    @Expose
    @SerializedName("ShortDescription")
    private String shortDescription;
    @Expose
    @SerializedName("Image")
    private String image;
    @Expose
    @SerializedName("Button")
    private String button;

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDescription() {
        return description;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getImage() {
        return image;
    }

    public String getButton() {
        return button;
    }
}
