/*
 * Holds the status text of a digital payment as sent under Status. The text is not checked against
 * any fixed set here.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DigitalPaymentStatus {
    @Expose
    @SerializedName("Status")
    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
