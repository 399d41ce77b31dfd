/*
 * A read-only contact parsed by Gson: Title and Description are its labels, and Value is the
 * contact itself, interpreted according to Type.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A store contact; type 0 is a phone, 2 a WhatsApp number.
 */
public class Contact {
    @Expose
    @SerializedName("Title")
    private String title;
    @Expose
    @SerializedName("Description")
    private String description;
    /**
     * A primitive int, so a missing Type key reads as 0, the phone kind.
     */
    @Expose
    @SerializedName("Type")
    private int type;
    @Expose
    @SerializedName("Value")
    private String value;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
