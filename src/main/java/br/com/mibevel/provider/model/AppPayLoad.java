/*
 * Holds a digital payment's data as Gson reads it: transaction and payment ids, a Base64 QR image,
 * a copyable code and an expiry. Being Serializable, it can move between screens in a Bundle.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Data of a digital (Pix, wallet) payment: QR code and copy-paste code, valid until ExpiresAt.
 */
public class AppPayLoad implements Serializable {
    @Expose
    @SerializedName("TransactionId")
    private String transactionId;
    @Expose
    @SerializedName("PaymentId")
    private String paymentId;
    /**
     * The QR image is Base64 text with no setter, so only parsing fills it and it must be decoded
     * before display.
     */
    @Expose
    @SerializedName("QrCodeBase64Image")
    private String qrCodeBase64Image;
    @Expose
    @SerializedName("Code")
    private String code;
    /**
     * ExpiresAt is kept as raw text; nothing here parses it or checks it against the clock.
     */
    @Expose
    @SerializedName("ExpiresAt")
    private String expiresAt;

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public String getQrCodeBase64Image() {
        return qrCodeBase64Image;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getExpiresAt() {
        return expiresAt;
    }
}
