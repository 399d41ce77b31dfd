/*
 * A read-only menu section from JSON: a title, a numeric type, an icon and a redirect, plus the
 * entries listed under it.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CustomMenuSection {
    @Expose
    @SerializedName("Title")
    private String title;
    @Expose
    @SerializedName("Type")
    private int type;
    @Expose
    @SerializedName("Icon")
    private String icon;
    @Expose
    @SerializedName("Redirect")
    private Redirect redirect;
    /**
     * Initialized empty, so a section without an Items key yields an empty list. The entries keep
     * JSON order until a caller sorts them by their order.
     */
    @Expose
    @SerializedName("Items")
    private List<CustomMenuItem> items = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getIcon() {
        return icon;
    }

    public Redirect getRedirect() {
        return redirect;
    }

    public List<CustomMenuItem> getItems() {
        return items;
    }
}
