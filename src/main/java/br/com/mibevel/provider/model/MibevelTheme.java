/*
 * Theme colours and the UI format of the store. Gson fills the theme through the no-arg
 * constructor, while the seven-argument constructor builds one in code from fewer colours. Every
 * getter returns the stored MibevelColor object itself, not a copy.
 */
package br.com.mibevel.provider.model;

import br.com.mibevel.provider.utils.UIFormat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The store's colours and UI format, from /storepreference/theme.
 */
public class MibevelTheme {
    @Expose
    @SerializedName("ButtonPrimaryColor")
    private MibevelColor buttonPrimaryColor;
    @Expose
    @SerializedName("ButtonSecondaryColor")
    private MibevelColor buttonSecondaryColor;
    @Expose
    @SerializedName("BuyButtonColor")
    private MibevelColor buyButtonColor;
    @Expose
    @SerializedName("NavigationBarColor")
    private MibevelColor navigationBarColor;
    @Expose
    @SerializedName("NavigationBarItensColor")
    private MibevelColor navigationBarItensColor;
    @Expose
    @SerializedName("PriceLabelColor")
    private MibevelColor priceLabelColor;
    @Expose
    @SerializedName("InstallmentPriceColor")
    private MibevelColor installmentPriceColor;
    @Expose
    @SerializedName("MibevelColor")
    private MibevelColor mibevelColor;
    @Expose
    @SerializedName("UIFormat")
    private UIFormat uiFormat;

    public MibevelTheme() {
    }

    /**
     * Builds a theme from fewer colours. price is used for both the price label and the
     * installment price, and primary also becomes mibevelColor. Each of those pairs therefore
     * shares one MibevelColor object: calling setA through one getter changes the other as well.
     * Clone a colour first if the two must differ.
     */
    public MibevelTheme(MibevelColor primary, MibevelColor secondary, MibevelColor buy, MibevelColor navigationBar,
                        MibevelColor navigationBarItens, MibevelColor price, UIFormat uiFormat) {
        this.buttonPrimaryColor = primary;
        this.buttonSecondaryColor = secondary;
        this.buyButtonColor = buy;
        this.navigationBarColor = navigationBar;
        this.navigationBarItensColor = navigationBarItens;
        this.priceLabelColor = price;
        this.installmentPriceColor = price;
        this.mibevelColor = primary;
        this.uiFormat = uiFormat;
    }

    /**
     * Returns the stored colour. A caller that changes its alpha through setA alters the theme for
     * every later reader.
     */
    public MibevelColor getButtonPrimaryColor() {
        return buttonPrimaryColor;
    }

    public MibevelColor getButtonSecondaryColor() {
        return buttonSecondaryColor;
    }

    public MibevelColor getBuyButtonColor() {
        return buyButtonColor;
    }

    public MibevelColor getNavigationBarColor() {
        return navigationBarColor;
    }

    public MibevelColor getNavigationBarItensColor() {
        return navigationBarItensColor;
    }

    public MibevelColor getPriceLabelColor() {
        return priceLabelColor;
    }

    public MibevelColor getInstallmentPriceColor() {
        return installmentPriceColor;
    }

    public MibevelColor getMibevelColor() {
        return mibevelColor;
    }

    /**
     * Null when the JSON has no UIFormat key or when the constructor was given null.
     */
    public UIFormat getUIFormat() {
        return uiFormat;
    }
}
