/*
 * Turns app user actions into Firebase Analytics events, implementing the callbacks of
 * ExternalApisInterface. Each public callback builds a Bundle from its arguments, mostly under
 * keys and event names read from the context's string resources, and passes it to one of the
 * faEvent overloads. All overloads end in faEvent(String, Bundle), which rewrites the event name
 * and adds the UTM source, medium and campaign held by ExternalApis.INSTANCE before logging. The
 * login, search, shortcut, sign-up and payment-info callbacks call logEvent directly, so their
 * events get neither the name rewriting nor the UTM parameters. Product lists become arrays of
 * per-item Bundles through getParcelableItems, and the analytics instance and currency are fixed
 * at construction and shared by every call.
 */
package br.com.mibevel.externalapis.apis;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import br.com.mibevel.externalapis.ExternalApis;
import br.com.mibevel.externalapis.R;
import br.com.mibevel.externalapis.interfaces.ExternalApisInterface;
import br.com.mibevel.externalapis.models.ProductItem;
import br.com.mibevel.provider.model.Cart;
import br.com.mibevel.provider.model.CartItem;
import br.com.mibevel.provider.model.ClientData;
import br.com.mibevel.provider.model.Order;
import br.com.mibevel.provider.model.Product;
import br.com.mibevel.provider.model.Sku;
import br.com.mibevel.utils.ui.helper.LocaleHelper;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;

public class FirebaseAnalyticsApi extends ExternalApisInterface {

    /**
     * Used at construction to get the analytics instance, and on every call to resolve
     * resource-based parameter keys and event names, so the events follow the context's current
     * resources.
     */
    private Context context;

    /**
     * Step name that sendChangeCheckoutStep checks for; no other step name leads to an event
     * there.
     */
    private static String STEPCHECKOUTCLIENTDATA = "checkout_client";

    private FirebaseAnalytics fa;

    /**
     * Resolved once when the object is built from LocaleHelper.getCurrency(). Currency.getInstance
     * throws if that code is not a supported ISO 4217 code, so construction fails then. Each
     * "currency" parameter below sends this currency's code.
     */
    private final Currency currency = Currency.getInstance(LocaleHelper.getCurrency());

    /**
     * The analytics instance is fetched once here and reused by every event this object sends.
     */
    public FirebaseAnalyticsApi(Context context){
        this.context = context;
        this.fa = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Logs an event with no parameters of its own. The cast picks the Bundle overload, since a
     * bare null would match both the String and the Bundle two-argument overloads. normalizeBundle
     * swaps the null for a new Bundle, so the event still carries any UTM values.
     */
    private void faEvent(String event){
        faEvent(event, (Bundle) null);
    }

    /**
     * Puts the single action string under the plain key "action", not under a resource key.
     */
    private void faEvent(String event, String action){
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        faEvent(event, bundle);
    }

    /**
     * Sends action and label under the plain keys "action" and "label"; e.g. sendMenuClick passes
     * the click text as action and the menu name as label.
     */
    private void faEvent(String event, String action, String label){
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        bundle.putString("label", label);
        faEvent(event, bundle);
    }

    /**
     * Adds quantity as a long; callers that pass an int, such as the quantity change events, have
     * it widened without loss.
     */
    private void faEvent(String event, String action, String label, long quantity){
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        bundle.putString("label", label);
        bundle.putLong("quantity", quantity);
        faEvent(event, bundle);
    }

    /**
     * Every faEvent overload ends here. replaceAll treats " " as a regex matching each single
     * space, and toLowerCase uses the default locale, so a name such as "Add Coupon" is logged as
     * "add_coupon".
     */
    private void faEvent(String event, Bundle bundle){
        fa.logEvent(event.replaceAll(" ", "_").toLowerCase(), normalizeBundle(bundle));
    }

    /**
     * Works on the Bundle it is given and returns that same object, so callers see the added keys.
     * UTM values are read on each call, so they reflect whatever ExternalApis.INSTANCE holds at
     * that moment. A null value leaves its key out; a non-null one overwrites any "source",
     * "medium" or "campaign" key the caller put in earlier.
     */
    private Bundle normalizeBundle(Bundle bundle){
        if(bundle == null){
            bundle = new Bundle();
        }

        String utmSource = ExternalApis.INSTANCE.getUtmSource();
        String utmMedium = ExternalApis.INSTANCE.getUtmMedium();
        String utmCampaign = ExternalApis.INSTANCE.getUtmCampaign();

        if(utmSource != null)
            bundle.putString("source", utmSource);

        if(utmMedium != null)
            bundle.putString("medium", utmMedium);

        if(utmCampaign != null)
            bundle.putString("campaign", utmCampaign);

        return bundle;
    }

    /**
     * Action and label both go under resource keys: the action is the click text and the label is
     * the banner name. The event is named by the banner category resource.
     */
    @Override
    public void sendClickBanner(String bannerName) {
        Bundle bundle = new Bundle();
        bundle.putString(context.getString(R.string.action_name),
                context.getString(R.string.action_click_name));
        bundle.putString(context.getString(R.string.action_name_label), bannerName);
        faEvent(context.getString(R.string.category_banner), bundle);
    }

    /**
     * Only the category name goes into the bundle, under the api query key.
     */
    @Override
    public void sendCategoryClick(String categoryName, String categoryId) {
        Bundle bundle = new Bundle();
        bundle.putString(context.getString(R.string.action_api_query_name), categoryName);
        faEvent(context.getString(R.string.category_category_name), bundle);
    }

    /**
     * Logs view_item with the product value as a float and a one-element items array. Origin is
     * checked only for null, so an empty origin is still sent, unlike in sendAddProductToCart.
     */
    @Override
    public void sendOpenProduct(Product product, String origin) {
        Bundle bundle = new Bundle();
        bundle.putFloat("value", product.getDValue());
        bundle.putString("currency", currency.getCurrencyCode());

        if (origin != null)
            bundle.putString("origin", origin);

        // getParcelableItems calls isEmpty on the id, name, brand, category and affiliation of
        // each ProductItem, so ProductItem must return non-null strings for those fields here.
        bundle.putParcelableArray(context.getString(R.string.action_items_name),
                getParcelableItems(Arrays.asList(new ProductItem(
                        product.getId(),
                        product.getName(),
                        product.getBrand(),
                        product.getCategory()
                ))));


        faEvent("view_item", bundle);
    }

    /**
     * value carries cartTotal and items the caller's list. Origin is added only when it is neither
     * null nor empty.
     */
    @Override
    public void sendAddProductToCart(Product product, Sku sku, int quantity, String origin, float cartTotal, List<ProductItem> items) {
        Bundle bundle = new Bundle();
        bundle.putLong("quantity", quantity);
        bundle.putString("currency", currency.getCurrencyCode());

        if (origin != null && !origin.isEmpty())
            bundle.putString("origin", origin);

        bundle.putFloat("value", cartTotal);

        bundle.putParcelableArray(context.getString(R.string.action_items_name),
                getParcelableItems(items));

        faEvent("add_to_cart", bundle);
    }

    /**
     * Builds the same add_to_cart bundle as the other overload: quantity, currency, optional
     * origin, cartPrice as value and the given items.
     */
    @Override
    public void sendAddProductToCart(String productId, String productName, float productPrice, String productBrand, String productCategory, int quantity, String origin, float cartPrice, List<ProductItem> products) {
        Bundle bundle = new Bundle();
        bundle.putLong("quantity", quantity);
        bundle.putString("currency", currency.getCurrencyCode());
        if (origin != null && !origin.isEmpty())
            bundle.putString("origin", origin);
        bundle.putFloat("value", cartPrice);
        bundle.putParcelableArray(context.getString(R.string.action_items_name),
                getParcelableItems(products));
        faEvent("add_to_cart", bundle);
    }

    /**
     * Logs add_to_wishlist with the same shape as view_item: product value, currency, optional
     * origin and a single-item array.
     */
    @Override
    public void sendAddProductToList(Product product, Sku sku, String origin) {
        Bundle bundle = new Bundle();
        if (origin != null)
            bundle.putString("origin", origin);
        bundle.putFloat("value", product.getDValue());
        bundle.putString("currency", currency.getCurrencyCode());

        bundle.putParcelableArray(context.getString(R.string.action_items_name),
                getParcelableItems(Arrays.asList(new ProductItem(
                        product.getId(),
                        product.getName(),
                        product.getBrand(),
                        product.getCategory()
                ))));
        faEvent("add_to_wishlist", bundle);
    }

    /**
     * Uses getProductName and getRealId for the name and id, not the getName and getId used by the
     * other product events. Category and brand are left out when null or empty.
     */
    @Override
    public void sendShareProduct(Product product, String shareVia) {
        Bundle bundle = new Bundle();
        bundle.putString("item_name", product.getProductName());
        bundle.putString("item_id", product.getRealId());
        if (product.getCategory() != null && !product.getCategory().isEmpty())
            bundle.putString("item_category", product.getCategory());
        if (product.getBrand() != null && !product.getBrand().isEmpty())
            bundle.putString("item_brand", product.getBrand());

        faEvent("share", bundle);
    }

    /**
     * Plain event whose only parameter is the click text under "action".
     */
    @Override
    public void sendShowCategoryList() {
        faEvent(context.getString(R.string.category_redirect_firebase),
                context.getString(R.string.action_click_name));
    }

    @Override
    public void sendCleanCart() {
        // Logs the product category event with the remove-all text as its action.
        faEvent(context.getString(R.string.category_product),
                context.getString(R.string.action_remove_all));
    }

    /**
     * Each cart item becomes a ProductItem carrying id, name, brand, price and quantity; a null
     * list gives an empty items array. The label goes under the action_action resource key, and
     * the items go under the view_items key rather than action_items_name.
     */
    @Override
    public void sendRemoveProductFromCart(String action, String label, List<? extends CartItem> products, float cartPrice) {
        Bundle bundle = new Bundle();
        List<ProductItem> items = new ArrayList<>();
        if (products != null) {
            for(CartItem p : products) {
                items.add(new ProductItem(p.getId(), p.getName(), p.getBrand(), p.getPrice(), p.getQuantity()));
            }
        }
        bundle.putFloat("value", cartPrice);
        bundle.putString("currency", currency.getCurrencyCode());
        bundle.putString(context.getString(R.string.action_action), label);
        bundle.putParcelableArray(context.getString(R.string.view_items), getParcelableItems(items));
        faEvent("remove_from_cart", bundle);
    }

    @Override
    public void sendRemoveProductsFromCart(long removeQuantity) {
        // Sent with an empty label so the quantity overload can be used; removeQuantity becomes
        // the "quantity" parameter.
        faEvent(context.getString(R.string.category_product),
                context.getString(R.string.action_remove_multiple),
                "",
                removeQuantity);
    }

    /**
     * Items carry only the product name. products is iterated directly, so it must be non-null.
     * value is added only for a cartPrice above zero, so an empty or free cart sends currency
     * without value.
     */
    @Override
    public void sendViewCart(List<? extends CartItem> products, float cartPrice) {
        Bundle bundle = new Bundle();
        List<ProductItem> items = new ArrayList<>();
        for(CartItem p : products) {
            items.add(new ProductItem(p.getName()));
        }
        bundle.putParcelableArray(context.getString(R.string.view_items), getParcelableItems(items));
        bundle.putString("currency", currency.getCurrencyCode());
        if(cartPrice > 0.0f)
            bundle.putFloat("value", cartPrice);
        faEvent(context.getString(R.string.action_view_cart),
                bundle);
    }

    @Override
    public void sendIncreaseProductQuantity(String productId, int quantity) {
        // A null productId logs nothing; otherwise the id is the label and quantity the new
        // amount.
        if (productId != null)
            faEvent(context.getString(R.string.category_product),
                    context.getString(R.string.action_increase_quantity),
                    productId,
                    quantity);
    }

    @Override
    public void sendDecreaseProductQuantity(String productId, int quantity) {
        // Same shape as the increase event; only the action text differs.
        if (productId != null)
            faEvent(context.getString(R.string.category_product),
                    context.getString(R.string.action_decrease_quantity),
                    productId,
                    quantity);
    }

    /**
     * Items carry only id and name. value is the cart total, and cart.getItems() must be non-null
     * for the loop.
     */
    @Override
    public void sendStartCheckout(Cart cart) {
        List<ProductItem> products = new ArrayList<>();
        Bundle bundle = new Bundle();
        for(CartItem p : cart.getItems()){
            products.add(new ProductItem(p.getId(), p.getName()));
        }
        bundle.putFloat("value", cart.getTotal());
        bundle.putString("currency", currency.getCurrencyCode());
        bundle.putParcelableArray(context.getString(R.string.action_items_name), getParcelableItems(products));
        faEvent("begin_checkout", bundle);
    }

    /**
     * Shipping name and id are each optional, while value and the items array are always sent;
     * products must be non-null for getParcelableItems.
     */
    @Override
    public void sendCalculateFreight(String shippingName, String shippingId, float cartPrice, List<ProductItem> products) {
        Bundle bundle = new Bundle();
        if (shippingName != null)
            bundle.putString(context.getString(R.string.action_description_name), shippingName);
        if (shippingId != null)
            bundle.putString(context.getString(R.string.action_id_name), shippingId);
        bundle.putString("currency", currency.getCurrencyCode());
        bundle.putFloat("value", cartPrice);
        bundle.putParcelableArray(context.getString(R.string.action_items_name),
                getParcelableItems(products));

        faEvent(context.getString(R.string.action_shipping_name), bundle);
    }

    @Override
    public void sendAddCoupon(String couponName) {
        // The coupon name goes out as the label, under the add action.
        faEvent(context.getString(R.string.action_coupon_name),
                context.getString(R.string.action_add),
                couponName);
    }

    /**
     * name is stored under the resource name key with no null check; id and price are added only
     * when non-null, and price is unboxed from Float.
     */
    @Override
    public void sendInsertPackageForGift(String name, String id, Float price) {
        Bundle bundle = new Bundle();
        bundle.putString(context.getString(R.string.action_name_name), name);
        if (id != null)
            bundle.putString(context.getString(R.string.action_id_name), id);
        if (price != null)
            bundle.putFloat(context.getString(R.string.action_price_name), price);

        // The event goes out with name as the label, together with the bundle filled above.
        bundle.putString("action", context.getString(R.string.action_insert));
        bundle.putString("label", name);
        faEvent(context.getString(R.string.action_offering_name), bundle);
    }

    /**
     * The four values go in with no null checks; Bundle.putString accepts null values, so a
     * missing field is still written as a key with a null value.
     */
    @Override
    public void sendInsertGift(String skuId, String sellerId, String productName, String skuName) {

        Bundle bundle = new Bundle();
        bundle.putString(context.getString(R.string.action_sku_id), skuId);
        bundle.putString(context.getString(R.string.action_seller_id), sellerId);
        bundle.putString(context.getString(R.string.action_product_name), productName);
        bundle.putString(context.getString(R.string.action_sku_name), skuName);

        faEvent(context.getString(R.string.category_gift_name_event), bundle);
    }

    /**
     * Same action/label layout as the banner click, with the insert text as action and the
     * employee name as label.
     */
    @Override
    public void addEmployee(String employeeName) {
        Bundle bundle = new Bundle();
        bundle.putString(context.getString(R.string.action_name),
                context.getString(R.string.action_insert_name));
        bundle.putString(context.getString(R.string.action_name_label), employeeName);
        faEvent(context.getString(R.string.action_salesperson_name), bundle);
    }

    @Override
    public void sendAddGiftCard(String skuId, String sellerId, String productName, String skuName, Boolean withoutSKU, String sku) {
        Bundle bundle = new Bundle();

        // withoutSKU is a Boolean unboxed by this if, so it must be non-null. The true branch logs
        // a coupon event with sku as label; the false branch logs a gift event with whichever SKU
        // fields are non-null.
        if (withoutSKU) {
            bundle.putString(context.getString(R.string.action_name),
                    context.getString(R.string.action_insert_name));
            bundle.putString(context.getString(R.string.action_name_label), sku);
            faEvent(context.getString(R.string.action_coupon_name), bundle);
        }else {
            if (skuId != null)
                bundle.putString(context.getString(R.string.action_sku_id), skuId);
            if (sellerId != null)
                bundle.putString(context.getString(R.string.action_seller_id), sellerId);
            if (productName != null)
                bundle.putString(context.getString(R.string.action_product_name), productName);
            if (skuName != null)
                bundle.putString(context.getString(R.string.action_sku_name), skuName);
            faEvent(context.getString(R.string.action_gift_name), bundle);
        }
    }

    @Override
    public void addGiftCardCheckout(String giftCardName) {
        Bundle bundle = new Bundle();
        // A null gift card name leaves the code key out, but the event is still logged.
        if(giftCardName != null)
            bundle.putString(context.getString(R.string.action_code_name), giftCardName);
        faEvent(context.getString(R.string.action_gift_card_name), bundle);
    }

    @Override
    public void sendRemoveGiftCard() {
        // Logs the gift event with the remove text as its action.
        faEvent(context.getString(R.string.action_gift_name),
                context.getString(R.string.action_remove));
    }

    @Override
    public void sendChangeCheckoutStep(String stepName) {

        // Any other step name returns without logging anything.
        if (stepName == STEPCHECKOUTCLIENTDATA) {
            Bundle bundle = new Bundle();
            bundle.putString(context.getString(R.string.action_name),
                    context.getString(R.string.action_step_add_personal_data));
            faEvent(context.getString(R.string.action_step_checkout_client_name), bundle);
        }
    }

    @Override
    public void sendSetPaymentMethod(String name, float currentTotalValue, Integer paymentId, Integer numberOfInstallments, List<ProductItem> products) {
        Bundle bundle = new Bundle();
        // name.toLowerCase requires a non-null name. currentTotalValue is widened from float to
        // double by putDouble, and products must be non-null.
        bundle.putString(context.getString(R.string.action_name_name), name.toLowerCase());
        bundle.putDouble(context.getString(R.string.action_value_name), currentTotalValue);
        // paymentId and numberOfInstallments are Integer, so each is added only when non-null.
        if (paymentId != null)
            bundle.putInt(context.getString(R.string.action_method_id), paymentId);
        if (numberOfInstallments != null)
            bundle.putInt(context.getString(R.string.action_installment), numberOfInstallments);
        bundle.putString(context.getString(R.string.action_currency_name), currency.getCurrencyCode());
        bundle.putParcelableArray(context.getString(R.string.action_items_name), getParcelableItems(products));
        // Logged straight through fa.logEvent, so this event has no UTM parameters and its name is
        // not rewritten.
        fa.logEvent("add_payment_info", bundle);
    }

    @Override
    public void sendCheckoutFinished(final Order order) {
        Bundle bundle = new Bundle();

        // value is the order total as a double, and the order id goes under the transaction id
        // resource key.
        bundle.putDouble("value", order.getTotal());
        bundle.putString("currency", currency.getCurrencyCode());
        bundle.putString(context.getString(R.string.action_transaction_id_name), order.getOrderId());
        List<Product> products = new ArrayList<>();
        for (CartItem cp : order.getCart().getItems()) {
            Product product = new Product();
            product.setId(cp.getId());
            product.setName(cp.getName());
            product.setQuantity(cp.getQuantity());
            product.setDValue(cp.getPrice());

            if (cp.getBrand() != null && !cp.getBrand().isEmpty()) {
                product.setBrand(cp.getBrand());
            } else {
                product.setBrand("");
            }

            if (cp.getCategories() != null && !cp.getCategories().isEmpty()) {
                if (cp.getCategories().size() > 0) {
                    String categoryName = "";
                    for (String cat : cp.getCategories()) {
                        if (categoryName == "") {
                            categoryName = cat;
                        } else {
                            categoryName += "" + "/" + cat;
                        }
                    }
                    product.setCategory(categoryName);
                }
            } else {
                product.setCategory("");
            }

            products.add(product);
        }
        List<ProductItem> items = new ArrayList<>();

        // Items sent with the purchase carry only the id and name of each cart item, taken from
        // order.getCart().getItems().
        for (CartItem p : order.getCart().getItems()) {
            items.add(new ProductItem(p.getId(), p.getName()));
        }

        bundle.putParcelableArray(context.getString(R.string.action_items_name),
                getParcelableItems(items));

        // The purchase event name comes from a resource string and goes through faEvent, so it is
        // lowercased with spaces replaced and gets the UTM parameters.
        faEvent(context.getString(R.string.action_ecommerce_purchase), bundle);
    }

    @Override
    public void sendRecoverPassword(String email) {
        Bundle bundle = new Bundle();
        bundle.putString(context.getString(R.string.action_name),
                context.getString(R.string.action_click_name));

        // The email becomes the label when present; otherwise the change text resource is used, so
        // the label is always set.
        if (email != null)
            bundle.putString(context.getString(R.string.action_name_label), email);
        else
            bundle.putString(context.getString(R.string.action_name_label),
                    context.getString(R.string.action_change_name));

        faEvent(context.getString(R.string.action_change_password_name), bundle);
    }

    @Override
    public void sendMenuClick(String menuName) {
        // The menu name goes out as the label, with the click text as action.
        faEvent(context.getString(R.string.category_menu),
                context.getString(R.string.action_click_name), menuName);
    }

    @Override
    public void sendCopyBankSlipOfOrder() {
        // Logs the bank slip view event with the copy text as its action.
        faEvent(context.getString(R.string.action_view_bank_slip_name),
                context.getString(R.string.action_copy_name));
    }

    @Override
    public void sendAppEvaluateNow() {
        // Both rating callbacks share one event name and differ only in the action text: rate now
        // here, rate later below.
        faEvent(context.getString(R.string.action_app_rating),
                context.getString(R.string.action_app_rate_now));
    }

    @Override
    public void sendAppEvaluateInFuture() {
        faEvent(context.getString(R.string.action_app_rating),
                context.getString(R.string.action_app_rate_later));
    }

    @Override
    public void sendSearchReturn(String termSearch) {

        Bundle bundle = new Bundle();

        // The term is put even when null, as putString allows; the event goes through faEvent and
        // so gets the UTM parameters.
        bundle.putString("search_term", termSearch);

        faEvent("view_search_results", bundle);
    }

    @Override
    public void sendLoginWithEmailSuccess() {

        Bundle bundle = new Bundle();

        // Each login callback logs the same "login" event and differs only in the method value;
        // all call logEvent directly, so none carries UTM parameters.
        bundle.putString("method", "email");

        fa.logEvent("login", bundle);
    }

    @Override
    public void sendTermsSearch(String search_term) {

        Bundle bundle = new Bundle();

        // A null term leaves search_term out rather than sending a null value.
        if (search_term != null)
            bundle.putString("search_term", search_term);

        fa.logEvent("search", bundle);
    }

    @Override
    public void sendShortcuts(String id, String origin, String screenName) {

        Bundle bundle = new Bundle();

        // content_type is always "shortcut"; origin and screen_name are added only when non-null.
        bundle.putString("content_type", "shortcut");

        if (origin != null)
            bundle.putString("origin", origin);

        if (screenName != null)
            bundle.putString("screen_name", screenName);

        // Only an id equal to "wishlist_shortcut" routes to the "wishlist_shortcut" event; every
        // other id, including null, falls through to the generic "shortcut" event.
        if("wishlist_shortcut".equals(id)){
            fa.logEvent("wishlist_shortcut", bundle);
        }else {
            fa.logEvent("shortcut", bundle);
        }
    }

    @Override
    public void sendLoginWithFacebookSuccess() {

        Bundle bundle = new Bundle();

        bundle.putString("method", "facebook");

        fa.logEvent("login", bundle);
    }

    @Override
    public void sendLoginWithPinSuccess() {

        Bundle bundle = new Bundle();

        bundle.putString("method", "pin");

        fa.logEvent("login", bundle);
    }

    @Override
    public void sendLoginWithGoogleSuccess() {

        Bundle bundle = new Bundle();

        bundle.putString("method", "google");

        fa.logEvent("login", bundle);
    }

    @Override
    public void sendRegisterSuccess(ClientData member) {

        Bundle bundle = new Bundle();

        // The method value is always the fixed "email", stored under the sign-up resource key.
        bundle.putString(context.getString(R.string.action_sign_up_name), "email");

        fa.logEvent("sign_up", bundle);
    }

    @Override
    public void sendSalesChannelByRegionSearchPostalCode(String postalCode){

        // The region search events send the click text as action and, for the two postal code
        // searches, the postal code as label.
        faEvent(context.getString(R.string.action_sc_consulta_cep_name),
                context.getString(R.string.action_click), postalCode);
    }

    @Override
    public void sendSalesChannelByRegionEnterWithPostalCode(){

        // Logs the enter-with-postal-code event with the click text as its action.
        faEvent(context.getString(R.string.action_sc_entrar_com_cep_name),
                context.getString(R.string.action_click));
    }

    @Override
    public void sendSalesChannelByRegionEnterWithoutPostalCode(){

        // Logs the enter-without-postal-code event with the click text as its action.
        faEvent(context.getString(R.string.action_sc_entrar_sem_cep_name),
                context.getString(R.string.action_click));
    }

    @Override
    public void sendSalesChannelByRegionSearchOtherPostalCode(String postalCode){

        // Same shape as the first postal code search, under a different event name.
        faEvent(context.getString(R.string.action_sc_consultar_outro_cep_name),
                context.getString(R.string.action_click), postalCode);
    }

    @Override
    public void sendSalesChannelChange(){

        // Logs the sales channel change event with the click text as its action.
        faEvent(context.getString(R.string.action_sc_trocar_name),
                context.getString(R.string.action_click));
    }

    @Override
    public void setEventStoreCard(String storeCard) {
        // storeCard is used as the event name itself, so faEvent lowercases it and turns its
        // spaces into underscores, and it must be non-null.
        faEvent(storeCard);
    }

    @Override
    public void searchResultByBrand(String brandId, String brandName, String brandOrigin){
        // Each brand field is added only when non-null; the event is sent even when all three are
        // null.
        Bundle bundle = new Bundle();
        if(brandId != null)
            bundle.putString(context.getString(R.string.action_brand_id_name), brandId);
        if(brandName != null)
            bundle.putString(context.getString(R.string.action_brand_name), brandName);
        if(brandOrigin != null)
            bundle.putString(context.getString(R.string.action_brand_origin_name), brandOrigin);
        faEvent(context.getString(R.string.action_brand_event), bundle);
    }

    @Override
    public void searchResultByBarCode(String barCode){
        // A null barcode logs the event without the EAN parameter.
        Bundle bundle = new Bundle();
        if(barCode != null)
            bundle.putString(context.getString(R.string.action_ean), barCode);
        faEvent(context.getString(R.string.action_barcode_name), bundle);
    }

    @Override
    public void searchResultByAnyFilter(String filterName,
                                        String nameOfCharaceristic,
                                        String filterType){
        // Filter name, characteristic name and filter type go under the api query, name and link
        // keys, each only when non-null.
        Bundle bundle = new Bundle();
        if(filterName != null)
            bundle.putString(context.getString(R.string.action_api_query_name), filterName);
        if(nameOfCharaceristic != null)
            bundle.putString(context.getString(R.string.action_name_name), nameOfCharaceristic);
        if(filterType != null)
            bundle.putString(context.getString(R.string.action_link_name), filterType);
        faEvent(context.getString(R.string.action_filter_name), bundle);
    }

    @Override
    public void viewItemList(String productOrigin,
                             String listName,
                             List<? extends Product> products,
                             String itemListName){
        List<ProductItem> items = new ArrayList<>();
        Bundle bundle = new Bundle();
        if(productOrigin != null)
            bundle.putString(context.getString(R.string.action_brand_origin_name), productOrigin);
        // itemListName is put with no null check; when products is null the items array is left
        // out entirely instead of being sent empty.
        bundle.putString(context.getString(R.string.item_list_name), itemListName);
        bundle.putString("currency", currency.getCurrencyCode());
        if(products != null){
            for(Product p : products) {
                // Each product's item carries its id, name, brand, category, first seller name as
                // affiliation and its value as price.
                items.add(new ProductItem(
                        p.getId(),
                        p.getName(),
                        p.getBrand(),
                        p.getCategory(),
                        firstSellerName(p),
                        p.getDValue()
                ));
            }
            bundle.putParcelableArray(context.getString(R.string.action_items_name),
                    getParcelableItems(items));
        }
        faEvent(context.getString(R.string.action_view_item_list), bundle);
    }

    /**
     * Returns the name of the first seller of the first SKU, or "" when the product has no SKUs or
     * that SKU has no sellers; Skus and the sellers list must be non-null. A product whose first
     * SKU lists two sellers yields the first seller's name.
     */
    private String firstSellerName(Product p) {
        if (p.Skus.isEmpty() || p.Skus.get(0).getSellers().isEmpty())
            return "";
        return p.Skus.get(0).getSellers().get(0).Name;
    }

    @Override
    public void clickMenuItem(String name){
        Bundle bundle = new Bundle();
        // The click text is always the action; the item name is added only when non-null.
        bundle.putString(context.getString(R.string.action_name),
                context.getString(R.string.action_click_name));
        if(name != null)
            bundle.putString(context.getString(R.string.action_name_name), name);
        faEvent(context.getString(R.string.action_menu_name), bundle);
    }

    @Override
    public void seeMore(String productId, String productName){
        // Product id and name are each optional; the see-all-ratings event below uses the same
        // layout under another event name.
        Bundle bundle = new Bundle();
        if(productId != null)
            bundle.putString(context.getString(R.string.action_product_id_name), productId);
        if(productName != null)
            bundle.putString(context.getString(R.string.action_product_name_name), productName);
        faEvent(context.getString(R.string.action_see_more_name), bundle);
    }

    @Override
    public void seeAllRatings(String productId, String productName){
        // Same optional id and name parameters as the see-more event.
        Bundle bundle = new Bundle();
        if(productId != null)
            bundle.putString(context.getString(R.string.action_product_id_name), productId);
        if(productName != null)
            bundle.putString(context.getString(R.string.action_product_name_name), productName);
        faEvent(context.getString(R.string.action_see_all_ratings), bundle);
    }

    @Override
    public void checkoutPessoalData(){
        // The three checkout step callbacks each log a bare event named by its own step resource,
        // carrying only the UTM parameters.
        faEvent(context.getString(R.string.action_step_checkout_personal_data_name));
    }

    @Override
    public void checkoutAdressData(){
        // Logs the shipping step event with no parameters of its own.
        faEvent(context.getString(R.string.action_step_checkout_shipping_name));
    }

    @Override
    public void checkoutPaymentData(){
        // Logs the payment step event with no parameters of its own.
        faEvent(context.getString(R.string.action_step_checkout_payment_name));
    }

    @Override
    public void sendEmailNotifyUnavailable(String productId,
                                           String productName,
                                           String skuId,
                                           String skuName){
        // Each of the four product and SKU fields is added only when non-null.
        Bundle bundle = new Bundle();
        if(productId != null)
            bundle.putString(context.getString(R.string.action_product_id_name), productId);
        if(productName != null)
            bundle.putString(context.getString(R.string.action_product_name_name), productName);
        if(skuId != null)
            bundle.putString(context.getString(R.string.action_sku_id_name), skuId);
        if(skuName != null)
            bundle.putString(context.getString(R.string.action_sku_name), skuName);

        faEvent(context.getString(R.string.action_notify_unavailable_name), bundle);
    }

    @Override
    public void sortProducts(String sort) {
        // The sort option goes out as the label, with the click category text as action.
        faEvent(context.getString(R.string.action_sort_products_name),
                context.getString(R.string.category_action_click),
                sort);
    }

    @Override
    public void filterProducts() {
        // Logs the filter products event with the click category text as its action.
        faEvent(context.getString(R.string.action_filter_products_name),
                context.getString(R.string.category_action_click));
    }

    @Override
    public void sendRegisterClubeprix() {
        // Logs a bare event named by the register category resource.
        faEvent(context.getString(R.string.category_clubeprix_register));
    }

    @Override
    public void sendLoginClubeprix() {
        // Logs a bare event named by the login category resource.
        faEvent(context.getString(R.string.category_clubeprix_login));
    }

    @Override
    public void sendActivateOfferClubeprix(int offerId, String offerName) {
        Bundle bundle = new Bundle();
        // item_id is stored as an int here, while other events store item_id as a String.
        bundle.putInt("item_id", offerId);
        bundle.putString("item_name", offerName);
        faEvent(context.getString(R.string.category_clubeprix_activate_offer), bundle);
    }

    /**
     * Always returns ten Bundles, one per list position 0 to 9, filled only for positions that
     * hold a product with a name. A three-product list fills the first three and leaves seven
     * empty; products past the tenth are ignored. isDetailList is unboxed, so it must be non-null,
     * and false gives bundles with only item_name.
     */
    private Bundle[] getProductDetailList(List<? extends Product> mProduct, Boolean isDetailList) {
        //bundles handle product listing
        Bundle firstItem = new Bundle();
        Bundle SecondItem = new Bundle();
        Bundle thirdItem = new Bundle();
        Bundle fourthItem = new Bundle();
        Bundle fifthItem = new Bundle();
        Bundle sixthItem = new Bundle();
        Bundle seventhItem = new Bundle();
        Bundle eighthItem = new Bundle();
        Bundle ninthItem = new Bundle();
        Bundle tenthItem = new Bundle();
        int counter = 0;
        for (Product product : mProduct) {

            // A skipped product still advances counter, so bundles stay aligned with list
            // positions: a null at index 1 leaves SecondItem empty and index 2 still fills
            // thirdItem.
            if (mProduct.get(counter) == null || mProduct.get(counter).getName() == null) {
                counter++;
                continue;
            }
            if (counter == 0) {
                firstItem.putString("item_name", product.getName());
                if (isDetailList) {
                    firstItem.putString("item_id", product.getId());
                    firstItem.putLong("quantity", product.getQuantity());
                    firstItem.putDouble("price", product.getDValue());
                    firstItem.putString("currency", "BRL");
                    firstItem.putString("item_brand", product.getBrand());
                    firstItem.putString("item_category", product.getCategory());
                }
            } else if (counter == 1) {
                SecondItem.putString("item_name", product.getName());
                if (isDetailList) {
                    SecondItem.putString("item_id", product.getId());
                    SecondItem.putLong("quantity", product.getQuantity());
                    SecondItem.putDouble("price", product.getDValue());
                    SecondItem.putString("currency", "BRL");
                    SecondItem.putString("item_brand", product.getBrand());
                    SecondItem.putString("item_category", product.getCategory());
                }
            } else if (counter == 2) {
                thirdItem.putString("item_name", product.getName());
                if (isDetailList) {
                    thirdItem.putString("item_id", product.getId());
                    thirdItem.putLong("quantity", product.getQuantity());
                    thirdItem.putDouble("price", product.getDValue());
                    thirdItem.putString("currency", "BRL");
                    thirdItem.putString("item_brand", product.getBrand());
                    thirdItem.putString("item_category", product.getCategory());
                }
            } else if (counter == 3) {
                fourthItem.putString("item_name", product.getName());
                if (isDetailList) {
                    fourthItem.putString("item_id", product.getId());
                    fourthItem.putLong("quantity", product.getQuantity());
                    fourthItem.putDouble("price", product.getDValue());
                    fourthItem.putString("currency", "BRL");
                    fourthItem.putString("item_brand", product.getBrand());
                    fourthItem.putString("item_category", product.getCategory());
                }
            } else if (counter == 4) {
                fifthItem.putString("item_name", product.getName());
                if (isDetailList) {
                    fifthItem.putString("item_id", product.getId());
                    fifthItem.putLong("quantity", product.getQuantity());
                    fifthItem.putDouble("price", product.getDValue());
                    fifthItem.putString("currency", "BRL");
                    fifthItem.putString("item_brand", product.getBrand());
                    fifthItem.putString("item_category", product.getCategory());
                }
            } else if (counter == 5) {
                sixthItem.putString("item_name", product.getName());
                if (isDetailList) {
                    sixthItem.putString("item_id", product.getId());
                    sixthItem.putLong("quantity", product.getQuantity());
                    sixthItem.putDouble("price", product.getDValue());
                    sixthItem.putString("currency", "BRL");
                    sixthItem.putString("item_brand", product.getBrand());
                    sixthItem.putString("item_category", product.getCategory());
                }
            } else if (counter == 6) {
                seventhItem.putString("item_name", product.getName());
                if (isDetailList) {
                    seventhItem.putString("item_id", product.getId());
                    seventhItem.putLong("quantity", product.getQuantity());
                    seventhItem.putDouble("price", product.getDValue());
                    seventhItem.putString("currency", "BRL");
                    seventhItem.putString("item_brand", product.getBrand());
                    seventhItem.putString("item_category", product.getCategory());
                }
            } else if (counter == 7) {
                eighthItem.putString("item_name", product.getName());
                if (isDetailList) {
                    eighthItem.putString("item_id", product.getId());
                    eighthItem.putLong("quantity", product.getQuantity());
                    eighthItem.putDouble("price", product.getDValue());
                    eighthItem.putString("currency", "BRL");
                    eighthItem.putString("item_brand", product.getBrand());
                    eighthItem.putString("item_category", product.getCategory());
                }
            } else if (counter == 8) {
                ninthItem.putString("item_name", product.getName());
                if (isDetailList) {
                    ninthItem.putString("item_id", product.getId());
                    ninthItem.putLong("quantity", product.getQuantity());
                    ninthItem.putDouble("price", product.getDValue());
                    ninthItem.putString("currency", "BRL");
                    ninthItem.putString("item_brand", product.getBrand());
                    ninthItem.putString("item_category", product.getCategory());
                }
            } else if (counter == 9) {
                tenthItem.putString("item_name", product.getName());
                if (isDetailList) {
                    tenthItem.putString("item_id", product.getId());
                    tenthItem.putLong("quantity", product.getQuantity());
                    tenthItem.putDouble("price", product.getDValue());
                    tenthItem.putString("currency", "BRL");
                    tenthItem.putString("item_brand", product.getBrand());
                    tenthItem.putString("item_category", product.getCategory());
                }
            }
            // counter tracks the list index of product, which the position checks above depend on.
            counter++;
        }

        return new Bundle[]{firstItem, SecondItem, thirdItem, fourthItem, fifthItem, sixthItem, seventhItem, eighthItem, ninthItem, tenthItem};
    }

    /**
     * Builds one Bundle per item, in list order. Strings are added only when non-empty and price
     * and quantity only when non-null, so an item with id "7", name "Soap", empty brand, category
     * and affiliation, null price and quantity 2 yields only item_id, item_name and quantity.
     * products must be non-null.
     */
    private Parcelable[] getParcelableItems(List<ProductItem> products) {
        // The array is sized to the list and each slot is set in the loop, so no slot is left
        // null.
        Parcelable[] tests = new Parcelable[products.size()];

        for (int i = 0; i < products.size(); i++) {
            Bundle bundle = new Bundle();
            ProductItem item = products.get(i);
            if (!item.getId().isEmpty()) {
                bundle.putString("item_id", item.getId());
            }
            if (!item.getName().isEmpty()) {
                bundle.putString("item_name", item.getName());
            }
            if (!item.getBrand().isEmpty()) {
                bundle.putString("item_brand", item.getBrand());
            }
            if (!item.getCategory().isEmpty()) {
                bundle.putString("item_category", item.getCategory());
            }
            if (!item.getAffiliation().isEmpty()) {
                bundle.putString("affiliation", item.getAffiliation());
            }
            if (item.getPrice() != null) {
                bundle.putFloat("price", item.getPrice());
            }
            if (item.getQuantity() != null) {
                bundle.putInt("quantity", item.getQuantity());
            }

            tests[i] = bundle;

        }
        return tests;
    }
}
