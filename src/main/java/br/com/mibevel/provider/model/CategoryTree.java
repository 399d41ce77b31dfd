/*
 * The root of the category menu: the top-level Categories list, each of which may nest
 * subcategories.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CategoryTree {
    @Expose
    @SerializedName("Categories")
    private List<Category> categories;

    public List<Category> getCategories() {
        return categories;
    }
}
