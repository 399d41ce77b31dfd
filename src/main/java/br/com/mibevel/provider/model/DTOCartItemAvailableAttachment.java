/*
 * Describes an attachment a cart item can take: its name and whether it must be filled.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DTOCartItemAvailableAttachment implements Serializable {
    @Expose
    @SerializedName("Name")
    private String name;
    /**
     * Boxed, so a missing Required key leaves it null, and callers must check for null before
     * unboxing.
     */
    @Expose
    @SerializedName("Required")
    private Boolean required;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean getRequired() {
        return required;
    }

    public void setRequired(Boolean required) {
        this.required = required;
    }
}
