/*
 * Base type that an ExternalApisController's create returns for each integration. Besides the
 * initialize and dispose hooks, each member reports one app event with its data: screens and
 * clicks, cart and checkout steps, login and registration, search, addresses and orders. Every
 * member is open with an empty body, so adding an event here never forces an existing api to
 * change, and an api that overrides nothing reports nothing.
 */
package br.com.mibevel.externalapis.interfaces

import android.app.Activity
import android.content.Context

import br.com.mibevel.externalapis.models.ProductItem
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.provider.model.ClientAddress
import br.com.mibevel.provider.model.ClientData
import br.com.mibevel.provider.model.Order
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku

/**
 * One analytics integration. Every event has an empty default, so an api overrides only the
 * events it reports.
 */
abstract class ExternalApisInterface {
    /**
     * initialize and dispose receive a Context. An api that needs setup or teardown overrides
     * them, and the others inherit a no-op.
     */
    open fun initialize(context: Context) {}
    open fun dispose(context: Context) {}
    open fun sendScreen(activity: Activity, screenName: String) {}
    open fun sendClickBanner(name: String) {}
    /** Java callers may leave out the parent; the one-argument form still reaches the overrides. */
    @JvmOverloads
    open fun sendCategoryClick(categoryName: String, parentCategoryName: String? = null) {}
    /**
     * origin is nullable in most events, so an api must accept events that have no known source.
     */
    open fun sendOpenProduct(product: Product, origin: String?) {}
    /**
     * There are two add-to-cart overloads: this one takes the model Product and Sku, and the next
     * takes loose name, id, price, category and brand. Neither overload calls the other, so an api
     * must override each form its callers use.
     */
    open fun sendAddProductToCart(product: Product, sku: Sku, quantity: Int, origin: String?, value: Float, items: List<ProductItem>) {}
    open fun sendAddProductToCart(name: String?, realID: String?, price: Float, category: String?, brand: String?, quantity: Int, origin: String?, value: Float, items: List<ProductItem>) {}
    open fun sendAddProductToList(product: Product, sku: Sku?, origin: String?) {}
    open fun sendAddProductToFavorite(product: Product, sku: Sku?) {}
    open fun sendShareProduct(product: Product, share: String) {}
    open fun sendShowCategoryList() {}
    open fun sendCleanCart() {}
    /**
     * Removing one product carries its name, origin action, remaining cart items and a value. The
     * next event, for several products, carries only a Long count.
     */
    open fun sendRemoveProductFromCart(productName: String?, originAction: String, cartItems: List<CartItem>?, value: Float) {}
    open fun sendRemoveProductsFromCart(quantity: Long) {}
    /**
     * The increase and decrease events receive a product name and an Int quantity, and nothing
     * else from the cart.
     */
    open fun sendIncreaseProductQuantity(name: String?, quantity: Int) {}
    open fun sendDecreaseProductQuantity(name: String?, quantity: Int) {}
    open fun sendStartCheckout(cart: Cart) {}
    /**
     * The freight, add-to-cart, payment and view-cart events carry a Float value. All but
     * view-cart also carry ProductItem lists, whose text fields are never null.
     */
    open fun sendCalculateFreight(description: String?, freightId: String?, value: Float, items: List<ProductItem>) {}
    open fun sendAddCoupon(coupon: String) {}
    open fun sendInsertExtendedWarranty(warranty: String) {}
    /**
     * price is nullable here, unlike the Float value of the cart events.
     */
    open fun sendInsertPackageForGift(packageName: String, id: String?, price: Float?) {}
    open fun sendInsertGift(skuId: String?, sellerId: String?, productName: String?, skuName: String?) {}
    open fun addEmployee(employeeCode: String) {}
    open fun sendAutocompleteClickForEmail(email: String) {}
    open fun sendAddClient(client: ClientData) {}
    open fun sendAddAddress(listClientAddress: List<ClientAddress>?) {}
    open fun sendChangeAddress() {}
    open fun sendEditAddress() {}
    open fun sendAddGiftCard(skuId: String?, sellerId: String?, productName: String?, skuName: String?, simpleAdd: Boolean?, textGift: String?) {}
    open fun addGiftCardCheckout(code: String?) {}
    open fun sendRemoveGiftCard() {}
    open fun sendChangeCheckoutStep(stepName: String) {}
    /**
     * methodId and installment are nullable, so an api sees null when the payment carries neither.
     */
    open fun sendSetPaymentMethod(payment: String?, value: Float, methodId: Int?, installment: Int?, items: List<ProductItem>) {}
    open fun sendChangeFreightType(newType: String) {}
    open fun sendChangeFreightDate(newDate: String) {}
    open fun sendChangeFreightHour(newHour: String) {}
    open fun sendClickEditAddressInCheckoutResume() {}
    open fun sendClickEditPaymentInCheckoutResume() {}
    /**
     * Checkout completion passes the whole Order, while the step events before it pass only names
     * or nothing.
     */
    open fun sendCheckoutFinished(order: Order) {}
    open fun sendLoginWithFacebook() {}
    open fun sendLoginWithPIN() {}
    open fun sendLoginWithEmail() {}
    open fun sendRecoverPassword(type: String?) {}
    open fun sendCreateAccount() {}
    /**
     * View-cart takes CartItem models, unlike the ProductItem lists of the other cart events.
     */
    open fun sendViewCart(products: List<CartItem>, value: Float) {}
    open fun sendTermsSearch(terms: String?) {}
    open fun sendMenuClick(itemName: String) {}
    open fun sendCopyBankSlipOfOrder() {}
    open fun sendPayOrderInApp() {}
    open fun sendFollowOrder() {}
    open fun sendAppEvaluateNow() {}
    open fun sendAppEvaluateInFuture() {}
    open fun sendInstallApp() {}
    open fun sendOpenApp() {}
    /**
     * isFromCategory is nullable, so it has three states an api has to handle.
     */
    open fun sendDoSearch(search: String, isFromCategory: Boolean?) {}
    open fun sendSearchReturn(search: String) {}
    /**
     * Each login method has its own no-argument success event, while sendRegisterSuccess below
     * receives the ClientData.
     */
    open fun sendLoginWithEmailSuccess() {}
    open fun sendLoginWithFacebookSuccess() {}
    open fun sendLoginWithPinSuccess() {}
    open fun sendLoginWithGoogleSuccess() {}
    open fun sendRegisterSuccess(client: ClientData) {}
    open fun sendConfirmRegisterClientResult(email: String, firstName: String, lastName: String, result: String) {}
    open fun sendRecoverPasswordResult(email: String, result: String) {}
    open fun sendStartCart(cart: Cart) {}
    open fun sendLogoff() {}
    open fun sendOpenZenDeskChat() {}
    open fun sendOpenZenDeskSupport() {}
    open fun sendSalesChannelByRegionSearchPostalCode(postalCode: String?) {}
    open fun sendSalesChannelByRegionEnterWithPostalCode() {}
    open fun sendSalesChannelByRegionEnterWithoutPostalCode() {}
    open fun sendSalesChannelByRegionSearchOtherPostalCode(result: String?) {}
    open fun sendSalesChannelChange() {}
    open fun searchResultByBrand(code: String?, name: String?, origin: String?) {}
    open fun searchResultByBarCode(ean: String?) {}
    open fun searchResultByAnyFilter(apiQuery: String?, name: String?, link: String?) {}
    /**
     * products may be null, but itemListName is always required.
     */
    open fun viewItemList(origin: String?, category: String?, products: List<Product>?, itemListName: String) {}
    open fun clickMenuItem(name: String?) {}
    open fun seeMore(id: String?, name: String?) {}
    open fun seeAllRatings(id: String?, name: String?) {}
    open fun checkoutPessoalData() {}
    open fun checkoutAdressData() {}
    open fun checkoutPaymentData() {}
    open fun sendEmailNotifyUnavailable(productId: String?, productName: String?, skuId: String?, skuName: String?) {}
    open fun sortProducts(name: String) {}
    open fun filterProducts() {}
    /**
     * The old and new address lists come in two separate events, and either may be null.
     */
    open fun sendInformerOldAddress(oldListClientAddress: List<ClientAddress>?) {}
    open fun sendInformerNewAddress(newListClientAddress: List<ClientAddress>?) {}
    open fun sendRegisterClubeprix() {}
    open fun sendLoginClubeprix() {}
    /**
     * offerID is a non-null Int here, unlike the nullable ids of most other events.
     */
    open fun sendActivateOfferClubeprix(offerID: Int, offerName: String) {}
    open fun sendShortcuts(type: String?, origin: String?, screen: String?) {}
    /**
     * This is the only member besides sendScreen that needs an Activity rather than plain data.
     */
    open fun subscribeForDeepLinkAppsFlyer(activity: Activity) {}
    open fun setEventStoreCard(storeCard: String) {}
    /**
     * Receives the client's data so an api can tie events to that client.
     */
    open fun setExternalUserId(client: ClientData) {}
    open fun sendOpenLoginScreen() {}
}
