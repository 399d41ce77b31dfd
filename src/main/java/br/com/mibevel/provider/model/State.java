/*
 * Holds a state's name and its Uf value as Gson maps them from JSON; the fields are private with
 * no accessors, so only Gson reads or writes them.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class State {
    @Expose
    @SerializedName("Name")
    private String name;
    @Expose
    @SerializedName("Uf")
    private String uf;
}
