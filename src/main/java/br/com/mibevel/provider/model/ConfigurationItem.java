package br.com.mibevel.provider.model;

import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One store setting: a key of ConfigurationEnum and its value, any JSON.
 */
public class ConfigurationItem {
    @Expose
    @SerializedName("Key")
    private String key;

    @Expose
    @SerializedName("Value")
    private JsonElement value;

    public String getKey() {
        return key;
    }

    public JsonElement getValue() {
        return value;
    }
}
