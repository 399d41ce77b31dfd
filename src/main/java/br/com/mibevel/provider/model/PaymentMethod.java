/*
 * A payment method with its id, name, type code, installment options, credit cards, card brands
 * and balance, all mapped from the matching JSON keys.
 */
package br.com.mibevel.provider.model;

import br.com.mibevel.checkout.model.PaymentCardBrandViewModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PaymentMethod implements Serializable {
    @Expose
    @SerializedName("Id")
    private int id;
    @Expose
    @SerializedName("Name")
    private String name;
    @Expose
    @SerializedName("Type")
    private int type;
    @Expose
    @SerializedName("Installments")
    private List<Installment> installments;
    @Expose
    @SerializedName("CreditCards")
    private List<CreditCard> creditCards;
    /**
     * Brands uses PaymentCardBrandViewModel from the checkout package, so that type must stay
     * readable by Gson.
     */
    @Expose
    @SerializedName("Brands")
    private List<PaymentCardBrandViewModel> brands;
    /**
     * Balance is a boxed Float: null when absent, which is not the same as a zero balance.
     * Unboxing null throws.
     */
    @Expose
    @SerializedName("Balance")
    private Float balance;

    public int getId() {
        return id;
    }

    /**
     * Only id has a setter; the other fields come from JSON.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public List<Installment> getInstallments() {
        return installments;
    }

    public List<CreditCard> getCreditCards() {
        return creditCards;
    }

    public List<PaymentCardBrandViewModel> getBrands() {
        return brands;
    }

    public Float getBalance() {
        return balance;
    }
}
