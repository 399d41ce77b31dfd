/*
 * The root of the custom menu, holding its sections in JSON order.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CustomMenu {
    /**
     * Starts as an empty list. Gson builds the object through its implicit no-argument
     * constructor, so a menu without a Sections key still iterates without a null check.
     */
    @Expose
    @SerializedName("Sections")
    private List<CustomMenuSection> sections = new ArrayList<>();

    public List<CustomMenuSection> getSections() {
        return sections;
    }
}
