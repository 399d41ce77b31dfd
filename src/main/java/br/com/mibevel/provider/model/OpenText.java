/*
 * A text with its id, which Gson reads from the JSON fields "Id" and "Text".
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OpenText implements Serializable {
    @Expose
    @SerializedName("Id")
    private String id;
    @Expose
    @SerializedName("Text")
    private String text;
}
