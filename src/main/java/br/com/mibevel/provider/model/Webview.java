package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

/**
 * The checkout web page: its address, a script to run on it and the cookies to send.
 */
public class Webview {
    @Expose
    @SerializedName("Uri")
    private String uri;
    @Expose
    @SerializedName("Script")
    private String script;
    @Expose
    @SerializedName("Cookies")
    private HashMap<String, String> cookies;

    public String getUri() {
        return uri;
    }

    public String getScript() {
        return script;
    }

    public HashMap<String, String> getCookies() {
        return cookies;
    }
}
