/*
 * Wraps one token under the key Token and has no accessors, so only Gson reflection reads or sets
 * it.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ClientToken {
    @Expose
    @SerializedName("Token")
    private String token;
}
