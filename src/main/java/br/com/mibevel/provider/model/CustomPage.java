/*
 * A page of custom content with a numeric id, title and body, read from JSON and editable through
 * setters.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CustomPage {
    /**
     * A primitive int, so a page without an Id key gets id 0.
     */
    @Expose
    @SerializedName("Id")
    private int id;
    @Expose
    @SerializedName("Title")
    private String title;
    @Expose
    @SerializedName("Body")
    private String body;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
