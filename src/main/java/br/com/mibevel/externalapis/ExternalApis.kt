/*
 * Sends the app's analytics and marketing events to a list of tracking back ends, held in one
 * shared singleton. On first access the object builds its list: the Facebook and Firebase
 * controllers first, then one controller per module in the modules list. Each is added only when
 * its isEnabled() returns true, and what is stored is its create() result. Every overridden send
 * or lifecycle method then loops over that list in insertion order and passes its arguments
 * unchanged to the same method on each entry. Apart from the event flow, reInit rebuilds the list,
 * requirePermissions gathers the permissions the back ends ask for, and a small holder keeps UTM
 * values.
 */
package br.com.mibevel.externalapis

import android.app.Activity
import android.content.Context

import br.com.mibevel.controller.Controller
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.externalapis.controller.FacebookEventController
import br.com.mibevel.externalapis.controller.FirebaseAnalyticsController
import br.com.mibevel.externalapis.interfaces.ExternalApisController
import br.com.mibevel.externalapis.interfaces.ExternalApisInterface
import br.com.mibevel.externalapis.models.ProductItem
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.provider.model.ClientAddress
import br.com.mibevel.provider.model.ClientData
import br.com.mibevel.provider.model.Order
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku

/**
 * Extends the same ExternalApisInterface that its entries implement, so callers can treat the
 * whole set as one API. Being an object, it keeps one apis list for the whole process.
 */
object ExternalApis : ExternalApisInterface() {
    /**
     * Registered back ends in the order they were added; every forwarding method walks it front to
     * back. It is empty until init() runs, and it stays empty if no controller is enabled, in
     * which case every send call does nothing.
     */
    private val apis: MutableList<ExternalApisInterface>
            = ArrayList()

    /**
     * Modules probed after the two built-in controllers. This order sets the order in which events
     * reach module back ends, and the order of their permissions in requirePermissions(). Adding a
     * module here makes both init() and requirePermissions() look it up.
     */
    private val modules = arrayListOf<ModuleName>(
        ModuleName.EXTERNAL_API_APPSFLYER,
        ModuleName.EXTERNAL_API_ADJUST,
        ModuleName.EXTERNAL_API_DITO,
        ModuleName.EXTERNAL_API_AIRSHIP,
        ModuleName.EXTERNAL_API_FIREBASE,
        ModuleName.EXTERNAL_API_ONESIGNAL
    )

    /**
     * Anonymous object holding the last UTM values. Its fields can be reached only because the
     * property is private, which keeps its anonymous type visible inside ExternalApis. No
     * forwarding method reads it.
     */
    private val utm = object {
        var campaign: String? = null
        var medium: String? = null
        var source: String? = null
    }

    /**
     * Returns the live list itself, not a copy, so any add or remove done by a caller changes
     * which back ends receive later events.
     */
    fun getApis(): MutableList<ExternalApisInterface> = apis

    /**
     * Runs on first access to ExternalApis. It must stay below the apis and modules declarations:
     * property initializers and init blocks run in source order, so moving it up would run init()
     * while those lists are still null.
     */
    init {
        init()
    }

    private fun init() {
        // isEnabled() is asked once, here, so a controller enabled later is not picked up until
        // reInit() runs. The list receives the object returned by create(), not the controller
        // itself.
        FacebookEventController().run {
            if (this.isEnabled()) apis.add(this.create())
        }

        FirebaseAnalyticsController().run {
            if (this.isEnabled()) apis.add(this.create())
        }


        // Each module is looked up on its own, so a module that is absent or disabled is skipped
        // without affecting the rest.
        for (module in modules) {
            initFromModule(module)
        }
    }


    // Modules expose their controller through the "CreateExternalApisController" object factory
    private fun initFromModule(module: ModuleName) {
        (Controller.getModuleInterface(module)?.createObject("CreateExternalApisController", null) as? ExternalApisController)?.run {
            // Reached only when the module interface exists and createObject returns an
            // ExternalApisController. A null lookup or an object of any other type falls through
            // the ?. and as? chain and leaves apis unchanged.
            if (this.isEnabled()) apis.add(this.create())
        }
    }

    /**
     * Builds a fresh controller through the same factory call as initFromModule rather than
     * reading apis, so it works before or after init() and reflects isEnabled() at call time. A
     * module that is missing, of the wrong type or disabled yields an empty list.
     */
    private fun requirePermissionsFromModule(module: ModuleName): List<String> {
        (Controller.getModuleInterface(module)?.createObject("CreateExternalApisController", null) as? ExternalApisController)?.run {
            if (this.isEnabled()) {
                return this.requirePermissions()
            }
        }

        return emptyList()
    }

    /**
     * Drops every registered back end and repeats init() with newly constructed controllers. It
     * calls neither dispose() on the old entries nor initialize() on the new ones, so callers must
     * call initialize(context) afterwards if the new entries need it. It must not run from inside
     * one of the forwarding loops below, because it clears the list being iterated.
     */
    fun reInit() {
        apis.clear()
        init()
    }

    fun requirePermissions(): List<String> {
        val list = mutableListOf<String>()
        // Unlike the module path, the Facebook and Firebase permissions are added without an
        // isEnabled() check, so they appear even when those controllers are not in apis.
        list.addAll(FacebookEventController().requirePermissions())
        list.addAll(FirebaseAnalyticsController().requirePermissions())

        for (module in modules) {
            list.addAll(requirePermissionsFromModule(module))
        }

        // Lists are joined in order with no de-duplication. If two back ends each return the same
        // single permission, the result holds that permission twice, in two entries.
        return list
    }

    /**
     * Passes the same context to each entry in list order. Only entries present at call time are
     * initialized, so this call belongs after init() or reInit().
     */
    override fun initialize(context: Context) {
        apis.forEach {
            it.initialize(context)
        }
    }

    /**
     * Mirrors initialize(). Entries already dropped by reInit() are no longer in the list and do
     * not receive it.
     */
    override fun dispose(context: Context) {
        apis.forEach {
            it.dispose(context)
        }
    }

    override fun sendScreen(activity: Activity, screenName: String) {
        // This loop is the pattern for every override below: arguments pass through unchanged, and
        // an exception thrown by one entry ends the loop, so later entries miss that event.
        apis.forEach {
            it.sendScreen(activity, screenName)
        }
    }

    override fun sendClickBanner(name: String) {
        apis.forEach {
            it.sendClickBanner(name)
        }
    }

    override fun sendCategoryClick(categoryName: String, parentCategoryName: String?) {
        apis.forEach {
            it.sendCategoryClick(categoryName, parentCategoryName)
        }
    }

    override fun sendOpenProduct(product: Product, origin: String?) {
        apis.forEach {
            it.sendOpenProduct(product, origin)
        }
    }

    /**
     * Product and Sku overload. It forwards to the matching overload on each entry and does not
     * convert to the field-based form below.
     */
    override fun sendAddProductToCart(
            product: Product,
            sku: Sku,
            quantity: Int,
            origin: String?,
            value: Float,
            items: List<ProductItem>
    ) {
        apis.forEach {
            it.sendAddProductToCart(product, sku, quantity, origin, value, items)
        }
    }

    /**
     * Field-based variant for callers without Product and Sku objects. Every text field may be
     * null, and nulls are passed on as they are.
     */
    override fun sendAddProductToCart(
            name: String?,
            realID: String?,
            price: Float,
            category: String?,
            brand: String?,
            quantity: Int,
            origin: String?,
            value: Float,
            items: List<ProductItem>
    ) {
        apis.forEach {
            it.sendAddProductToCart(name, realID, price, category, brand, quantity, origin, value, items)
        }
    }

    override fun sendAddProductToList(product: Product, sku: Sku?, origin: String?) {
        apis.forEach {
            it.sendAddProductToList(product, sku, origin)
        }
    }

    override fun sendAddProductToFavorite(product: Product, sku: Sku?) {
        apis.forEach {
            it.sendAddProductToFavorite(product, sku)
        }
    }

    override fun sendShareProduct(product: Product, share: String) {
        apis.forEach {
            it.sendShareProduct(product, share)
        }
    }

    override fun sendShowCategoryList() {
        apis.forEach {
            it.sendShowCategoryList()
        }
    }

    override fun sendCleanCart() {
        apis.forEach {
            it.sendCleanCart()
        }
    }

    /**
     * cartItems may be null and is forwarded untouched; no lookup by productName happens at this
     * level.
     */
    override fun sendRemoveProductFromCart(
        productName: String?,
        originAction: String,
        cartItems: List<CartItem>?,
        value: Float
    ) {
        apis.forEach {
            it.sendRemoveProductFromCart(productName, originAction, cartItems, value)
        }
    }

    override fun sendRemoveProductsFromCart(quantity: Long) {
        apis.forEach {
            it.sendRemoveProductsFromCart(quantity)
        }
    }

    override fun sendIncreaseProductQuantity(name: String?, quantity: Int) {
        apis.forEach {
            it.sendIncreaseProductQuantity(name, quantity)
        }
    }

    override fun sendDecreaseProductQuantity(name: String?, quantity: Int) {
        apis.forEach {
            it.sendDecreaseProductQuantity(name, quantity)
        }
    }

    override fun sendStartCheckout(cart: Cart) {
        apis.forEach {
            it.sendStartCheckout(cart)
        }
    }

    override fun sendCalculateFreight(description: String?, freightId: String?, value: Float, items: List<ProductItem>) {
        apis.forEach {
            it.sendCalculateFreight(description, freightId, value, items)
        }
    }

    override fun sendAddCoupon(coupon: String) {
        apis.forEach {
            it.sendAddCoupon(coupon)
        }
    }

    override fun sendInsertExtendedWarranty(warranty: String) {
        apis.forEach {
            it.sendInsertExtendedWarranty(warranty)
        }
    }

    override fun sendInsertPackageForGift(packageName: String, id: String?, price: Float?) {
        apis.forEach {
            it.sendInsertPackageForGift(packageName, id, price)
        }
    }

    override fun sendInsertGift(skuId: String?, sellerId: String?, productName: String?, skuName: String?) {
        apis.forEach {
            it.sendInsertGift(skuId, sellerId, productName, skuName)
        }
    }

    override fun addEmployee(employeeCode: String) {
        apis.forEach {
            it.addEmployee(employeeCode)
        }
    }

    override fun sendAutocompleteClickForEmail(email: String) {
        apis.forEach {
            it.sendAutocompleteClickForEmail(email)
        }
    }

    override fun sendAddClient(client: ClientData) {
        apis.forEach {
            it.sendAddClient(client)
        }
    }

    override fun sendAddAddress(listClientAddress: List<ClientAddress>?) {
        apis.forEach {
            it.sendAddAddress(listClientAddress)
        }
    }

    override fun sendChangeAddress() {
        apis.forEach {
            it.sendChangeAddress()
        }
    }

    override fun sendEditAddress() {
        apis.forEach {
            it.sendEditAddress()
        }
    }

    override fun sendAddGiftCard(skuId: String?, sellerId: String?, productName: String?, skuName: String?, simpleAdd: Boolean?, textGift: String?) {
        apis.forEach {
            it.sendAddGiftCard(skuId, sellerId, productName, skuName, simpleAdd, textGift)
        }
    }

    override fun addGiftCardCheckout(code: String?) {
        apis.forEach {
            it.addGiftCardCheckout(code)
        }
    }

    override fun sendRemoveGiftCard() {
        apis.forEach {
            it.sendRemoveGiftCard()
        }
    }

    override fun sendChangeCheckoutStep(stepName: String) {
        apis.forEach {
            it.sendChangeCheckoutStep(stepName)
        }
    }

    /**
     * Nullable methodId and installment are forwarded as they are; any default for a missing
     * installment count is left to each entry.
     */
    override fun sendSetPaymentMethod(payment: String?, value: Float, methodId: Int?, installment: Int?, items: List<ProductItem>) {
        apis.forEach {
            it.sendSetPaymentMethod(payment, value, methodId, installment, items)
        }
    }

    override fun sendChangeFreightType(newType: String) {
        apis.forEach {
            it.sendChangeFreightType(newType)
        }
    }

    override fun sendChangeFreightDate(newDate: String) {
        apis.forEach {
            it.sendChangeFreightDate(newDate)
        }
    }

    override fun sendChangeFreightHour(newHour: String) {
        apis.forEach {
            it.sendChangeFreightHour(newHour)
        }
    }

    override fun sendClickEditAddressInCheckoutResume() {
        apis.forEach {
            it.sendClickEditAddressInCheckoutResume()
        }
    }

    override fun sendClickEditPaymentInCheckoutResume() {
        apis.forEach {
            it.sendClickEditPaymentInCheckoutResume()
        }
    }

    override fun sendCheckoutFinished(order: Order) {
        apis.forEach {
            it.sendCheckoutFinished(order)
        }
    }

    override fun sendLoginWithFacebook() {
        apis.forEach {
            it.sendLoginWithFacebook()
        }
    }

    override fun sendLoginWithPIN() {
        apis.forEach {
            it.sendLoginWithPIN()
        }
    }

    override fun sendLoginWithEmail() {
        apis.forEach {
            it.sendLoginWithEmail()
        }
    }

    override fun sendRecoverPassword(type: String?) {
        apis.forEach {
            it.sendRecoverPassword(type)
        }
    }

    override fun sendCreateAccount() {
        apis.forEach {
            it.sendCreateAccount()
        }
    }

    override fun sendViewCart(products: List<CartItem>, value: Float) {
        apis.forEach {
            it.sendViewCart(products, value)
        }
    }

    override fun sendTermsSearch(terms: String?) {
        apis.forEach {
            it.sendTermsSearch(terms)
        }
    }

    override fun sendMenuClick(itemName: String) {
        apis.forEach {
            it.sendMenuClick(itemName)
        }
    }

    override fun sendCopyBankSlipOfOrder() {
        apis.forEach {
            it.sendCopyBankSlipOfOrder()
        }
    }

    override fun sendPayOrderInApp() {
        apis.forEach {
            it.sendPayOrderInApp()
        }
    }

    override fun sendFollowOrder() {
        apis.forEach {
            it.sendFollowOrder()
        }
    }

    override fun sendAppEvaluateNow() {
        apis.forEach {
            it.sendAppEvaluateNow()
        }
    }

    override fun sendAppEvaluateInFuture() {
        apis.forEach {
            it.sendAppEvaluateInFuture()
        }
    }

    override fun sendInstallApp() {
        apis.forEach {
            it.sendInstallApp()
        }
    }

    override fun sendOpenApp() {
        apis.forEach {
            it.sendOpenApp()
        }
    }

    override fun sendOpenLoginScreen() {
        apis.forEach {
            it.sendOpenLoginScreen()
        }
    }

    /**
     * Hands the whole ClientData to every entry; which field serves as the user id is chosen
     * inside each entry, not here.
     */
    override fun setExternalUserId(client: ClientData) {
        apis.forEach {
            it.setExternalUserId(client)
        }
    }

    override fun sendDoSearch(search: String, isFromCategory: Boolean?) {
        apis.forEach {
            it.sendDoSearch(search, isFromCategory)
        }
    }

    override fun sendSearchReturn(search: String) {
        apis.forEach {
            it.sendSearchReturn(search)
        }
    }

    override fun sendLoginWithEmailSuccess() {
        apis.forEach {
            it.sendLoginWithEmailSuccess()
        }
    }

    override fun sendLoginWithFacebookSuccess() {
        apis.forEach {
            it.sendLoginWithFacebookSuccess()
        }
    }

    override fun sendLoginWithPinSuccess() {
        apis.forEach {
            it.sendLoginWithPinSuccess()
        }
    }

    override fun sendLoginWithGoogleSuccess() {
        apis.forEach {
            it.sendLoginWithGoogleSuccess()
        }
    }

    override fun sendRegisterSuccess(client: ClientData) {
        apis.forEach {
            it.sendRegisterSuccess(client)
        }
    }

    override fun sendConfirmRegisterClientResult(email: String, firstName: String, lastName: String, result: String) {
        apis.forEach {
            it.sendConfirmRegisterClientResult(email, firstName, lastName, result)
        }
    }

    override fun sendRecoverPasswordResult(email: String, result: String) {
        apis.forEach {
            it.sendRecoverPasswordResult(email, result)
        }
    }

    override fun sendStartCart(cart: Cart) {
        apis.forEach {
            it.sendStartCart(cart)
        }
    }

    override fun sendLogoff() {
        apis.forEach {
            it.sendLogoff()
        }
    }

    override fun sendOpenZenDeskChat() {
        apis.forEach {
            it.sendOpenZenDeskChat()
        }
    }

    override fun sendOpenZenDeskSupport() {
        apis.forEach {
            it.sendOpenZenDeskSupport()
        }
    }

    override fun sendSalesChannelByRegionSearchPostalCode(postalCode: String?) {
        apis.forEach {
            it.sendSalesChannelByRegionSearchPostalCode(postalCode)
        }
    }

    override fun sendSalesChannelByRegionEnterWithPostalCode() {
        apis.forEach {
            it.sendSalesChannelByRegionEnterWithPostalCode()
        }
    }

    override fun sendSalesChannelByRegionEnterWithoutPostalCode() {
        apis.forEach {
            it.sendSalesChannelByRegionEnterWithoutPostalCode()
        }
    }

    override fun sendSalesChannelByRegionSearchOtherPostalCode(result: String?) {
        apis.forEach {
            it.sendSalesChannelByRegionSearchOtherPostalCode(result)
        }
    }

    override fun sendSalesChannelChange() {
        apis.forEach {
            it.sendSalesChannelChange()
        }
    }

    override fun searchResultByBrand(code: String?, name: String?, origin: String?) {
        apis.forEach {
            it.searchResultByBrand(code, name, origin)
        }
    }

    override fun searchResultByBarCode(ean: String?) {
        apis.forEach {
            it.searchResultByBarCode(ean)
        }
    }

    override fun searchResultByAnyFilter(apiQuery: String?, name: String?, link: String?) {
        apis.forEach {
            it.searchResultByAnyFilter(apiQuery, name, link)
        }
    }

    /**
     * products may be null while itemListName may not; both reach each entry without checks or
     * copies.
     */
    override fun viewItemList(origin: String?, category: String?, products: List<Product>?, itemListName: String) {
        apis.forEach {
            it.viewItemList(origin, category, products, itemListName)
        }
    }

    override fun clickMenuItem(name: String?) {
        apis.forEach {
            it.clickMenuItem(name)
        }
    }

    override fun seeMore(id: String?, name: String?) {
        apis.forEach {
            it.seeMore(id, name)
        }
    }

    override fun seeAllRatings(id: String?, name: String?) {
        apis.forEach {
            it.seeAllRatings(id, name)
        }
    }

    override fun checkoutPessoalData() {
        apis.forEach {
            it.checkoutPessoalData()
        }
    }

    override fun checkoutAdressData() {
        apis.forEach {
            it.checkoutAdressData()
        }
    }

    override fun checkoutPaymentData() {
        apis.forEach {
            it.checkoutPaymentData()
        }
    }

    override fun sendEmailNotifyUnavailable(productId: String?, productName: String?, skuId: String?, skuName: String?) {
        apis.forEach {
            it.sendEmailNotifyUnavailable(productId, productName, skuId, skuName)
        }
    }

    override fun sortProducts(name: String) {
        apis.forEach {
            it.sortProducts(name)
        }
    }

    override fun filterProducts() {
        apis.forEach {
            it.filterProducts()
        }
    }

    override fun sendInformerOldAddress(oldListClientAddress: List<ClientAddress>?) {
        apis.forEach {
            it.sendInformerOldAddress(oldListClientAddress)
        }
    }

    override fun sendInformerNewAddress(newListClientAddress: List<ClientAddress>?) {
        apis.forEach {
            it.sendInformerNewAddress(newListClientAddress)
        }
    }

    override fun sendRegisterClubeprix() {
        apis.forEach {
            it.sendRegisterClubeprix()
        }
    }

    override fun sendLoginClubeprix() {
        apis.forEach {
            it.sendLoginClubeprix()
        }
    }

    override fun sendActivateOfferClubeprix(offerID: Int, offerName: String) {
        apis.forEach {
            it.sendActivateOfferClubeprix(offerID, offerName)
        }
    }

    override fun sendShortcuts(type: String?, origin: String?, screen: String?) {
        apis.forEach {
            it.sendShortcuts(type, origin, screen)
        }
    }

    /**
     * Despite its name, this call goes to every entry like the others. Whether an entry acts on it
     * is decided by that entry's own override.
     */
    override fun subscribeForDeepLinkAppsFlyer(activity: Activity) {
        apis.forEach {
            it.subscribeForDeepLinkAppsFlyer(activity)
        }
    }

    override fun setEventStoreCard(storeCard: String) {
        apis.forEach {
            it.setEventStoreCard(storeCard)
        }
    }

    /**
     * Overwrites all three values together, so a null argument clears a stored value rather than
     * keeping the old one. The parameters come in the order source, medium, campaign, unlike the
     * field order above.
     */
    fun setUtm(source: String?, medium: String?, campaign: String?) {
        utm.campaign = campaign
        utm.medium = medium
        utm.source = source
    }

    /**
     * Each getter returns null until setUtm() has been called, and afterwards the last value given
     * for that field.
     */
    fun getUtmSource(): String? =  utm.source
    fun getUtmMedium(): String? =  utm.medium
    fun getUtmCampaign(): String? =  utm.campaign
}
