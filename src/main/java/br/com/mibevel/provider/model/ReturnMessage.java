/*
 * Holds a generic reply: a success flag and a message. A JSON without "Success" leaves the
 * primitive false, so a missing flag reads the same as a reported failure.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReturnMessage {
    @Expose
    @SerializedName("Success")
    private boolean success;
    @Expose
    @SerializedName("Message")
    private String message;

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
