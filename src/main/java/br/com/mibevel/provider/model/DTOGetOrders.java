/*
 * Request body of a token and a page number, reached only through Gson reflection.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DTOGetOrders {
    @Expose
    @SerializedName("Token")
    private String token;
    @Expose
    @SerializedName("Page")
    private int page;
}
