/*
 * Holds one named total with an id and a float value as Gson reads it; it is Serializable, with
 * private fields and no accessors.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Totalizer implements Serializable {
    @Expose
    @SerializedName("Id")
    private String id;
    @Expose
    @SerializedName("Name")
    private String name;
    @Expose
    @SerializedName("Value")
    private float value;
}
