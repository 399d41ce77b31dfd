/*
 * Checkout reply holding a Message and a Success flag; no accessors are declared.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MessageCheckout {
    @Expose
    @SerializedName("Message")
    private String message;
    @Expose
    @SerializedName("Success")
    private boolean success;
}
