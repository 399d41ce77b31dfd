/*
 * Name and Url of an integration, read from JSON; no accessors are declared.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class IntegrationConfig {
    @Expose
    @SerializedName("Name")
    private String name;
    @Expose
    @SerializedName("Url")
    private String url;
}
