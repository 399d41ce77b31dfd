/*
 * Sends a name and value pair as an event; both are fixed by the constructor, and Gson reads them
 * straight from the fields.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SetEvent {
    @Expose
    @SerializedName("Name")
    private String name;
    @Expose
    @SerializedName("Value")
    private String value;

    public SetEvent(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
