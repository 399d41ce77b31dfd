/*
 * An order as the reply sends it: its id, status, total and the Cart it came from. Two nested
 * types describe payment that carries on elsewhere: a TransparentCheckout target and a list of
 * PaymentAuthorizationApp entries, each wrapping an AppPayLoad. Both nested classes implement
 * Serializable like Order, because Java serialization of an Order also writes them.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Order implements Serializable {
    @Expose
    @SerializedName("OrderId")
    private String orderId;
    @Expose
    @SerializedName("Status")
    private String status;
    /**
     * Total is a float, which holds about seven significant digits, so large totals can lose
     * cents.
     */
    @Expose
    @SerializedName("Total")
    private float total;
    @Expose
    @SerializedName("Cart")
    private Cart cart;
    /**
     * Null unless the reply has a TransparentCheckout key.
     */
    @Expose
    @SerializedName("TransparentCheckout")
    private TransparentCheckout transparentCheckout;
    /**
     * This field has a getter only. It is null when the reply omits the key, so check it before
     * iterating.
     */
    @Expose
    @SerializedName("PaymentAuthorizationAppCollection")
    private List<PaymentAuthorizationApp> paymentAuthorizationAppCollection;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public float getTotal() {
        return total;
    }

    public void setTotal(float total) {
        this.total = total;
    }

    public Cart getCart() {
        return cart;
    }

    public void setCart(Cart cart) {
        this.cart = cart;
    }

    public TransparentCheckout getTransparentCheckout() {
        return transparentCheckout;
    }

    public List<PaymentAuthorizationApp> getPaymentAuthorizationAppCollection() {
        return paymentAuthorizationAppCollection;
    }

    /**
     * Where the payment is completed outside the app (Type and Url), with the seller's merchant
     * name.
     */
    public static class TransparentCheckout implements Serializable {
        /**
         * Type is an int code sent by the backend; this class gives it no meaning.
         */
        @Expose
        @SerializedName("Type")
        private int type;
        @Expose
        @SerializedName("Url")
        private String url;
        @Expose
        @SerializedName("SellerMerchantName")
        private String sellerMerchantName;

        public int getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }

        public String getSellerMerchantName() {
            return sellerMerchantName;
        }
    }

    /**
     * Each entry only wraps the AppPayload that the reply carries.
     */
    public static class PaymentAuthorizationApp implements Serializable {
        @Expose
        @SerializedName("AppPayload")
        private AppPayLoad appPayload;

        public AppPayLoad getAppPayload() {
            return appPayload;
        }
    }
}
