/*
 * Maps shop actions such as product views, add to cart, purchases, menu clicks, registration and
 * password recovery onto Facebook App Events. The constructor sets up the SDK when needed and
 * builds the logger that all event methods share. Simple events go through the fbEvent overloads,
 * which put string parameters into a Bundle. Add to cart and purchase build their own Bundles with
 * numeric values. For a purchase, cart items are copied into Product objects and flattened into
 * ten fixed Bundles by getProductDetailList.
 */
package br.com.mibevel.externalapis.apis;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import br.com.mibevel.externalapis.R;
import br.com.mibevel.externalapis.interfaces.ExternalApisInterface;
import br.com.mibevel.externalapis.models.ProductItem;
import br.com.mibevel.provider.model.CartItem;
import br.com.mibevel.provider.model.ClientData;
import br.com.mibevel.provider.model.Order;
import br.com.mibevel.provider.model.Product;
import br.com.mibevel.provider.model.Sku;
import br.com.mibevel.service.MibevelApplication;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

/**
 * Sends app events to Facebook App Events. eventsLogger stays null when the key is empty, and
 * every event method then sends nothing.
 */
public class FacebookEventsApi extends ExternalApisInterface {
    private Context context;
    private final String key;
    private AppEventsLogger eventsLogger = null;

    /**
     * The context is kept for reading string resources in the event methods, and the key is kept
     * for initialize.
     */
    public FacebookEventsApi(Context context, String key) {
        this.context = context;
        this.key = key;

        if (!TextUtils.isEmpty(key)) {
            // The application id is set only when the SDK is not yet initialized, so a second
            // instance does not replace the id set by the first one. Its logger is still built
            // with its own key.
            if (!FacebookSdk.isInitialized()) {
                FacebookSdk.setApplicationId(key);
                FacebookSdk.sdkInitialize(context.getApplicationContext());
            }

            eventsLogger = AppEventsLogger.newLogger(context, key);
        }

        // Debug mode and APP_EVENTS logging are switched on in every case, including when the key
        // is empty and no logger exists.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
    }

    /**
     * An event with no parameters is logged with a null Bundle.
     */
    private void fbEvent(String eventName) {
        if (eventsLogger == null) return;
        eventsLogger.logEvent(eventName, null);
    }

    /**
     * Logs one parameter, key with its value.
     */
    private void fbEvent(String eventName, String key, String value) {
        // Each overload checks the logger on its own, so it can be called whatever key the
        // instance was built with.
        if (eventsLogger == null) return;
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        eventsLogger.logEvent(eventName, bundle);
    }

    /**
     * Logs two parameters as key/value pairs (key→value, secondKey→secondValue).
     */
    private void fbEvent(String eventName, String key, String value, String secondKey, String secondValue) {
        if (eventsLogger == null) return;
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        bundle.putString(secondKey, secondValue);
        eventsLogger.logEvent(eventName, bundle);
    }

    @Override
    public void initialize(Context context) {
        // The app is activated with the application instance from MibevelApplication, not with the
        // context argument, and the key stored by the constructor.
        AppEventsLogger.activateApp(MibevelApplication.getInstance(), key);
    }

    @Override
    public void sendOpenProduct(Product product, String origin) {
        // A product view sends two string parameters. The content type is the product category
        // label, and the product name goes under the name label.
        fbEvent("fb_mobile_content_view", "fb_content_type", context.getString(R.string.category_product), context.getString(R.string.label_product_name), product.getProductName());
    }

    @Override
    public void sendAddProductToCart(Product product, Sku skuSelected, int qtdProduto, String currencyCode, float shippingCost, List<ProductItem> itens) {
        // This returns before skuSelected is read, so when no logger exists the seller list is
        // never accessed.
        if (eventsLogger == null) return;
        Bundle pars = new Bundle();
        // The value is taken from the first seller of skuSelected, and it is added only when the
        // price is positive. Example: price 19.9 and quantity 3 give _valueToSum 59.7. It throws
        // if the seller list is empty.
        if (skuSelected.getSellers().get(0).Price > 0.0F) {
            pars.putFloat("_valueToSum", skuSelected.getSellers().get(0).Price * qtdProduto);
        }
        pars.putString("fb_content_type", context.getString(R.string.category_product));
        // The content id is the product's real id, and the currency is fixed to BRL in this event.
        pars.putString("fb_content_id", product.getRealId());
        pars.putString("fb_currency", "BRL");
        pars.putString("fb_description", product.getProductName());

        eventsLogger.logEvent("fb_mobile_add_to_cart", pars);
    }

    @Override
    public void sendCheckoutFinished(Order order) {
        // A purchase is sent through logPurchase instead of logEvent, so the total is passed both
        // as a Bundle value and as the purchase amount.
        if (eventsLogger == null) return;
        Bundle pars = new Bundle();

        pars.putString("fb_content_type", context.getString(R.string.category_product));
        pars.putString("fb_currency", "BRL");
        pars.putFloat("_valueToSum", order.getTotal());

        // Both arrays have one slot per cart item, and index i of skuId and prodName refers to the
        // same item. The names are also sent in fb_description.
        String[] skuId = new String[order.getCart().getItems().size()];
        String[] prodName = new String[order.getCart().getItems().size()];

        for (int i = 0; i < order.getCart().getItems().size(); i++) {
            skuId[i] = order.getCart().getItems().get(i).getRealId();
            prodName[i] = order.getCart().getItems().get(i).getName();
        }

        pars.putStringArray("fb_content_id", skuId);
        pars.putStringArray("fb_description", prodName);

        List<Product> itens = new ArrayList<>();

        // Each cart item is copied into a new Product, so getProductDetailList can read the id,
        // name, quantity, price, brand and category through Product getters.
        for (CartItem item : order.getCart().getItems()) {
            Product product = new Product();
            product.setId(item.getId());
            product.setName(item.getName());
            product.setQuantity(item.getQuantity());
            product.setDValue(item.getPrice());

            // A missing or empty brand is stored as an empty string, so every item Bundle gets a
            // string brand and never a null one.
            if (item.getBrand() != null && !item.getBrand().isEmpty()) {
                product.setBrand(item.getBrand());
            } else product.setBrand("");

            // Categories are joined in list order with "/". For example, ["Drinks", "Beer"] gives
            // "Drinks/Beer". A null or empty list gives an empty category.
            if (item.getCategories() != null && !item.getCategories().isEmpty()) {
                if (item.getCategories().size() > 0) {
                    String mainCategory = "";
                    for (String categoryItem : item.getCategories()) {
                        if (mainCategory == "") {
                            mainCategory = categoryItem;
                        } else {
                            mainCategory = mainCategory + "/" + categoryItem;
                        }
                    }
                    product.setCategory(mainCategory);
                }
            } else {
                product.setCategory("");
            }

            itens.add(product);
        }

        // This array always holds ten Bundles. Slots beyond the number of cart items stay empty
        // Bundles.
        pars.putParcelableArray("item_purchase", getProductDetailList(itens, true));

        // The amount is the order total turned into a BigDecimal, with the currency fixed to BRL.
        eventsLogger.logPurchase(BigDecimal.valueOf(order.getTotal()), Currency.getInstance("BRL"), pars);
    }

    /**
     * No Facebook event is sent for the client registration confirmation.
     */
    @Override
    public void sendConfirmRegisterClientResult(String id, String token, String status, String platform) {
    }

    @Override
    public void sendMenuClick(String areaName) {
        // The event name comes from the menu category resource, and the area name is its single
        // parameter.
        fbEvent(context.getString(R.string.category_menu), "Menu Item Clicked", areaName);
    }

    @Override
    public void sendInstallApp() {
        // An install is reported with the SDK's activate app event name and no parameters.
        fbEvent("fb_mobile_activate_app");
    }

    @Override
    public void sendRegisterSuccess(ClientData clientData) {
        // Registration success is sent as a plain event with no client fields.
        fbEvent("fb_mobile_complete_registration");
    }

    @Override
    public void sendRecoverPasswordResult(String email, String result) {
        // The result ("Success" or "Fail") is sent as the "Recover Password" value under the
        // login event name.
        fbEvent(context.getString(R.string.facebook_analytics_login), "Recover Password", result);
    }

    /**
     * No cleanup is done, and the logger stays available for later events.
     */
    @Override
    public void dispose(Context context) {
    }


    /**
     * Função para transformar uma lista de produtos para uma interface que aceita até 10 produtos
     *
     * @param itens          Lista de produtos
     * @param includeDetails Caso true preenche mais do que o nome do produto
     * @return itens
     */
    private Bundle[] getProductDetailList(List<? extends Product> itens, Boolean includeDetails) {
        //TODO: SUGERIMOS PASSAR PARA UMA LISTA DE ITENS FUTURAMENTE

        Bundle product1 = new Bundle();
        // All ten Bundles are created first and all ten are returned, whatever the size of the
        // list.
        Bundle product2 = new Bundle();
        Bundle product3 = new Bundle();
        Bundle product4 = new Bundle();
        Bundle product5 = new Bundle();
        Bundle product6 = new Bundle();
        Bundle product7 = new Bundle();
        Bundle product8 = new Bundle();
        Bundle product9 = new Bundle();
        Bundle product10 = new Bundle();

        // count is the position of the item in itens, so itens.get(count) returns the same element
        // as item. Items at position 10 or later match no branch and are left out.
        int count = 0;
        for (Product item : itens) {
            // A null item or an item with a null name leaves its slot empty. count still advances,
            // so later items keep their own positions. For example, with three items whose second
            // name is null, product1 and product3 are filled and product2 stays empty.
            if (itens.get(count) != null && itens.get(count).getName() != null) {
                if (count == 0) {
                    product1.putString("item_name", item.getName());
                    // When includeDetails is false, only item_name is written. When it is true,
                    // id, quantity, price, BRL currency, brand and category are added too.
                    if (includeDetails) {
                        product1.putString("item_id", item.getId());
                        product1.putLong("quantity", item.getQuantity());
                        product1.putDouble("price", item.getDValue());
                        product1.putString("currency", "BRL");
                        product1.putString("item_brand", item.getBrand());
                        product1.putString("item_category", item.getCategory());
                    }

                } else if (count == 1) {
                    product2.putString("item_name", item.getName());
                    if (includeDetails) {
                        product2.putString("item_id", item.getId());
                        product2.putLong("quantity", item.getQuantity());
                        product2.putDouble("price", item.getDValue());
                        product2.putString("currency", "BRL");
                        product2.putString("item_brand", item.getBrand());
                        product2.putString("item_category", item.getCategory());
                    }
                } else if (count == 2) {
                    product3.putString("item_name", item.getName());
                    if (includeDetails) {
                        product3.putString("item_id", item.getId());
                        product3.putLong("quantity", item.getQuantity());
                        product3.putDouble("price", item.getDValue());
                        product3.putString("currency", "BRL");
                        product3.putString("item_brand", item.getBrand());
                        product3.putString("item_category", item.getCategory());
                    }
                } else if (count == 3) {
                    product4.putString("item_name", item.getName());
                    if (includeDetails) {
                        product4.putString("item_id", item.getId());
                        product4.putLong("quantity", item.getQuantity());
                        product4.putDouble("price", item.getDValue());
                        product4.putString("currency", "BRL");
                        product4.putString("item_brand", item.getBrand());
                        product4.putString("item_category", item.getCategory());
                    }
                } else if (count == 4) {
                    product5.putString("item_name", item.getName());
                    if (includeDetails) {
                        product5.putString("item_id", item.getId());
                        product5.putLong("quantity", item.getQuantity());
                        product5.putDouble("price", item.getDValue());
                        product5.putString("currency", "BRL");
                        product5.putString("item_brand", item.getBrand());
                        product5.putString("item_category", item.getCategory());
                    }
                } else if (count == 5) {
                    product6.putString("item_name", item.getName());
                    if (includeDetails) {
                        product6.putString("item_id", item.getId());
                        product6.putLong("quantity", item.getQuantity());
                        product6.putDouble("price", item.getDValue());
                        product6.putString("currency", "BRL");
                        product6.putString("item_brand", item.getBrand());
                        product6.putString("item_category", item.getCategory());
                    }
                } else if (count == 6) {
                    product7.putString("item_name", item.getName());
                    if (includeDetails) {
                        product7.putString("item_id", item.getId());
                        product7.putLong("quantity", item.getQuantity());
                        product7.putDouble("price", item.getDValue());
                        product7.putString("currency", "BRL");
                        product7.putString("item_brand", item.getBrand());
                        product7.putString("item_category", item.getCategory());
                    }
                } else if (count == 7) {
                    product8.putString("item_name", item.getName());
                    if (includeDetails) {
                        product8.putString("item_id", item.getId());
                        product8.putLong("quantity", item.getQuantity());
                        product8.putDouble("price", item.getDValue());
                        product8.putString("currency", "BRL");
                        product8.putString("item_brand", item.getBrand());
                        product8.putString("item_category", item.getCategory());
                    }
                } else if (count == 8) {
                    product9.putString("item_name", item.getName());
                    if (includeDetails) {
                        product9.putString("item_id", item.getId());
                        product9.putLong("quantity", item.getQuantity());
                        product9.putDouble("price", item.getDValue());
                        product9.putString("currency", "BRL");
                        product9.putString("item_brand", item.getBrand());
                        product9.putString("item_category", item.getCategory());
                    }
                } else if (count == 9) {
                    product10.putString("item_name", item.getName());
                    if (includeDetails) {
                        product10.putString("item_id", item.getId());
                        product10.putLong("quantity", item.getQuantity());
                        product10.putDouble("price", item.getDValue());
                        product10.putString("currency", "BRL");
                        product10.putString("item_brand", item.getBrand());
                        product10.putString("item_category", item.getCategory());
                    }
                }
            }
            // count is advanced for every item, including skipped ones, so slot n always matches
            // list position n.
            count++;
        }
        // The Bundles are returned in slot order, and the caller puts them under one array key.
        return new Bundle[]{product1, product2, product3, product4, product5, product6, product7, product8, product9, product10};
    }

}
