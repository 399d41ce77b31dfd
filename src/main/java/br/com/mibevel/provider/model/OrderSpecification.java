/*
 * One name and value pair of a product specification, as listed in Product's OrderedSpecification.
 * Both fields are plain strings with getters and setters.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OrderSpecification implements Serializable {
    @Expose
    @SerializedName("Name")
    private String name;
    @Expose
    @SerializedName("Value")
    private String value;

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
}
