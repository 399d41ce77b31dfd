/*
 * The number of grid columns read from Columns; an absent key leaves it at zero.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AvailableLayoutGrid {
    @Expose
    @SerializedName("Columns")
    private int columns;

    public int getColumns() {
        return columns;
    }
}
