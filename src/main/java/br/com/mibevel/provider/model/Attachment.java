/*
 * One attachment entry of the store configuration: its Name, the Placeholder shown as a hint and a
 * help Text, all read-only so only Gson fills them.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Attachment {
    @Expose
    @SerializedName("Name")
    private String name;
    @Expose
    @SerializedName("Placeholder")
    private String placeholder;
    @Expose
    @SerializedName("Text")
    private String text;

    public String getName() {
        return name;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public String getText() {
        return text;
    }
}
