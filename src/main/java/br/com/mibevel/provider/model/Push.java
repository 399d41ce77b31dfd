/*
 * Carries the content of a push notification as it arrives in JSON: the title and message to show,
 * the order it concerns and a Redirect that says where opening it leads. Every field is a nullable
 * reference, so a push without an order or a redirect leaves those null, and nothing here
 * validates them.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Push {
    @Expose
    @SerializedName("Redirect")
    private Redirect redirect;
    @Expose
    @SerializedName("OrderId")
    private String orderId;
    @Expose
    @SerializedName("Title")
    private String title;
    @Expose
    @SerializedName("Message")
    private String message;

    public Redirect getRedirect() {
        return redirect;
    }

    public void setRedirect(Redirect redirect) {
        this.redirect = redirect;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
