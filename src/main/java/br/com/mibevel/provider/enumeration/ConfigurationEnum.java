/*
 * Lists the store configuration keys as enum constants whose names keep the keys' mixed
 * capitalisation. Since valueOf is case-sensitive, a key text maps to a constant only when it is
 * spelled exactly like it. The constants stand alone, with no fields or methods.
 */
package br.com.mibevel.provider.enumeration;

/**
 * Keys of the store configuration items (StorePreference.Configuration).
 */
public enum ConfigurationEnum {
    /**
     * Constants sit in character-code order, capitals before lower case; ordinals follow
     * declaration order, so inserting one shifts every later ordinal.
     */
    CheckoutTerms, HasAddEmployee, SalesChannelConfig, SalesChannelLogo, SalesChannelType, UserEmailPlaceholder,
    accessTerms, alterSkuImage, applicationRequiredVersion, availableLayoutGrid, bankSlipLessTwoDaysInformer, birthDateObligatory,
    /**
     * configureAttachment is the key whose value reads as Attachments.
     */
    canShowSingleVariation, cashback, configRetailStoreAlert, configTypesLogin, configureAttachment,
    couponTextWhenValid, couponTextWhenValidWithGift, customPages, customProductReferenceIdText, disableGiftCard,
    disableMandatoryDocument, enableSkusVariation, externalRegisterLogin, facebookId, giftCardName,
    /**
     * hasGridCategoryLayout chooses between the List and Grid values of DisplayEnum.
     */
    hasCompanyInfoOnProfile, hasDocument, hasEan, hasFavorite, hasForgetPassword, hasGridCategoryLayout, hasOnlyWithdraw,
    hasPinConfirmation, hasReferenceId, hasSelectQuantity, hasShowProductComplementName, hasWebviewCheckout,
    hideGiftCardOnCartScreen, hideInstallmentInProductDetail, hideLoginButtonOnMainMenu, hideNotifyMe, hideSellerNameInCheckoutFreightSellerOptionsContainer,
    hideShadowInProduct, intelligentSearch, navigationMenu, openCartAfterAddProductToCart,
    openCartAndWarrantyAfterAddProductToCart, orderViewsInProdut, overrideCouponDefaultEditTextHint,
    overrideCouponDefaultTitleText, productReference, recaptcha, redefineMessageChangePassword,
    searchPlaceholderText, sellerDescriptionBy, setHintEmployeeCode, setLoginFlowByEmailQuery, shareText,
    shouldHideFreightInCart, shouldHideInstallmentsInCheckout, shouldShowMutableQuantityButton,
    shouldShowProductRatingOverall, shouldShowSearchInNavbar, shouldShowTeleSalesLogin, shouldShowWeightOfProduct,
    showAlternativePrices, showAlternativePricesOnProduct, showDashedStrokeInGift, showFavoriteOnCartScreen,
    /**
     * showGenders pairs with GenderOptions for the client forms.
     */
    showGenders, showPopularListOnSearch, sizeBay, sizeImageProduct, storeDefaultStartCoordinate, supportButton,
    textFinishRegisterByEmailQuery, useAppIconAsProfileIcon
}
