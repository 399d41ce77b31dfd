/*
 * One option of a facet, with a display name, a value and whether it is selected. It is mapped by
 * Gson and Serializable.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FacetItem implements Serializable {
    @Expose
    @SerializedName("Name")
    private String name;
    @Expose
    @SerializedName("Value")
    private String value;
    /**
     * A primitive boolean, so a missing Checked key reads as false. The app can toggle it through
     * setChecked.
     */
    @Expose
    @SerializedName("Checked")
    private boolean checked;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
