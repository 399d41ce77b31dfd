package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The app version the store requires, with the texts of the update screen.
 */
public class DTOMibevelVersion {
    @Expose
    @SerializedName("Version")
    private String version;
    @Expose
    @SerializedName("Title")
    private String title;
    @Expose
    @SerializedName("Message")
    private String message;

    public String getVersion() {
        return version;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
