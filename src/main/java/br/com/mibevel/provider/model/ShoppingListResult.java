/*
 * Holds one page of shopping lists with the current page number and the total number of pages;
 * comparing the two tells whether more pages remain. Only the result list has a setter.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ShoppingListResult {
    @Expose
    @SerializedName("Result")
    private List<ShoppingList> result;
    @Expose
    @SerializedName("CurrentPage")
    private int currentPage;
    @Expose
    @SerializedName("TotalPages")
    private int totalPages;

    public List<ShoppingList> getResult() {
        return result;
    }

    public void setResult(List<ShoppingList> result) {
        this.result = result;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getTotalPages() {
        return totalPages;
    }
}
