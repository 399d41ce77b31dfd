package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An item of GroupedListActivity; items with the same ParentDisplay are listed under one header.
 */
public abstract class GroupedListItem {
    @Expose
    @SerializedName("ParentDisplay")
    private String parentDisplay;

    public String getParentDisplay() {
        return parentDisplay;
    }

    public void setParentDisplay(String parentDisplay) {
        this.parentDisplay = parentDisplay;
    }

    public abstract String getDisplay();
}
