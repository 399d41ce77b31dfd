/*
 * An attachment on a cart item: an id, a name and a list of named values. The app builds it
 * through the full constructor, or Gson fills it through the empty one.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class DTOCartItemAttachment implements Serializable {
    @Expose
    @SerializedName("Id")
    private int id;
    @Expose
    @SerializedName("Name")
    private String name;
    @Expose
    @SerializedName("Values")
    private List<DTOCartItemAttachmentValue> values;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<DTOCartItemAttachmentValue> getValues() {
        return values;
    }

    public DTOCartItemAttachment() {
    }

    /**
     * Stores the given list itself, not a copy, so later changes to that list show up in the
     * attachment.
     */
    public DTOCartItemAttachment(int id, String name, List<DTOCartItemAttachmentValue> values) {
        this.id = id;
        this.name = name;
        this.values = values;
    }
}
