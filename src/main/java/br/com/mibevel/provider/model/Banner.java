/*
 * Binds a banner's Title, Image, Redirect and ShowHorizontalProductList flag to their JSON keys.
 * All but the flag can be replaced through setters, while the flag is read through
 * showHorizontalProductList rather than a get-prefixed getter.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Banner {
    @Expose
    @SerializedName("Title")
    private String title;
    @Expose
    @SerializedName("Image")
    private String image;
    @Expose
    @SerializedName("Redirect")
    private Redirect redirect;
    /**
     * An absent key leaves the flag false, which keeps the banner out of those lists.
     */
    @Expose
    @SerializedName("ShowHorizontalProductList")
    private boolean showHorizontalProductList;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    /**
     * Whether the banner also belongs in the horizontal (circle) banner lists.
     */
    public boolean showHorizontalProductList() {
        return showHorizontalProductList;
    }
}
