/*
 * Payment card data sent with an order and parsed back by Gson under its capitalized keys. It is
 * Serializable, so it can also go through Java serialization. Setters store values as given,
 * without checks, so any format or length rule on number, due date or CVV is up to the callers.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A payment card; before the order is placed its data is encrypted with InitializationVector.
 */
public class CreditCard implements Serializable {
    /**
     * AccountId has no setter, so it is only filled from JSON.
     */
    @Expose
    @SerializedName("AccountId")
    private String accountId;
    /**
     * Brand is a numeric code. As a primitive int, it reads as 0 when the key is absent.
     */
    @Expose
    @SerializedName("Brand")
    private int brand;
    @Expose
    @SerializedName("CardNumber")
    private String cardNumber;
    @Expose
    @SerializedName("HolderName")
    private String holderName;
    @Expose
    @SerializedName("DueDate")
    private String dueDate;
    @Expose
    @SerializedName("CVV")
    private String cVV;
    @Expose
    @SerializedName("Document")
    private String document;
    /**
     * Held as a string, so any binary vector must be encoded to text before it is set.
     */
    @Expose
    @SerializedName("InitializationVector")
    private String initializationVector;
    /**
     * Installments and Value are primitives, so each reads as 0 when absent. Value is a float and
     * carries float precision, not exact decimal amounts.
     */
    @Expose
    @SerializedName("Installments")
    private int installments;
    @Expose
    @SerializedName("Value")
    private float value;

    public String getAccountId() {
        return accountId;
    }

    public int getBrand() {
        return brand;
    }

    public void setBrand(int brand) {
        this.brand = brand;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getHolderName() {
        return holderName;
    }

    public void setHolderName(String holderName) {
        this.holderName = holderName;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public String getCVV() {
        return cVV;
    }

    public void setCVV(String cVV) {
        this.cVV = cVV;
    }

    public String getDocument() {
        return document;
    }

    public void setDocument(String document) {
        this.document = document;
    }

    public String getInitializationVector() {
        return initializationVector;
    }

    public void setInitializationVector(String initializationVector) {
        this.initializationVector = initializationVector;
    }

    public int getInstallments() {
        return installments;
    }

    public void setInstallments(int installments) {
        this.installments = installments;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
