/*
 * One menu category bound to JSON, with its name, icon, image, a Redirect, nested subcategories
 * and two flags. Name, icon, image and redirect have setters; subcategories and both flags are
 * read-only and come only from parsing.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Category {
    @Expose
    @SerializedName("Name")
    private String name;
    @Expose
    @SerializedName("Icon")
    private String icon;
    @Expose
    @SerializedName("Image")
    private String image;
    @Expose
    @SerializedName("Redirect")
    private Redirect redirect;
    /**
     * The list holds the same type, so categories nest to any depth; an absent key leaves it null
     * rather than empty.
     */
    @Expose
    @SerializedName("SubCategories")
    private List<Category> subCategories;
    /**
     * Title is a boolean flag, not text, and defaults to false when absent, as does Highlight
     * below.
     */
    @Expose
    @SerializedName("Title")
    private boolean title;
    @Expose
    @SerializedName("Highlight")
    private boolean highlight;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Redirect getRedirect() {
        return redirect;
    }

    public void setRedirect(Redirect redirect) {
        this.redirect = redirect;
    }

    public List<Category> getSubCategories() {
        return subCategories;
    }

    public boolean isTitle() {
        return title;
    }

    public boolean isHighlight() {
        return highlight;
    }
}
