// Stand-in of the shop backend for tests and local runs: the carts, each kept by its Id; a cart
// request of telesales (any, in a store with shouldShowTeleSalesLogin) must come with a seller's
// e-mail and password. Lines are added, changed and removed with the SKUs and prices of the seeded
// catalogue.
package br.com.mibevel.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.UUID;

class CartHandlers {
    private final BackendState state;
    private final CatalogHandlers catalog;

    CartHandlers(BackendState state) {
        this.state = state;
        this.catalog = new CatalogHandlers(state);
    }

    void register(Router router) {
        router.add("POST", "/cart/get", this::get)
              .add("POST", "/cart/product/add", ex -> change(ex, true))
              .add("POST", "/cart/product/update", ex -> change(ex, false))
              .add("POST", "/cart/product/remove", this::remove);
    }

    /** The cart of the body's Id, or a new empty one; telesales' UTM source is kept on it. */
    private void get(Exchange ex) throws IOException {
        String seller = ex.header("mibevel-telesale-email");
        if ((seller != null || state.configured("shouldShowTeleSalesLogin")) && !isTeleSalesSeller(seller, ex.header("mibevel-telesale-password"))) {
            throw new BackendError(401, "E-mail ou senha de televendas incorretos");
        }
        JsonObject body = ex.body(JsonObject.class);
        String id = body == null ? null : string(body, "Id");
        JsonObject cart = id == null ? null : state.carts.get(id);
        if (cart == null) {
            cart = newCart();
        }
        if (ex.header("mibevel-utm-source") != null) {
            cart.addProperty("UtmSource", ex.header("mibevel-utm-source"));
        }
        state.keepSessionCart(ex, cart);
        ex.json(cart);
    }

    /** Adds each item's quantity to its line (a new line for a new SKU), or sets it (update). */
    private void change(Exchange ex, boolean add) throws IOException {
        JsonArray items = items(ex);
        JsonObject cart = cart(items, add);
        state.keepSessionCart(ex, cart);
        synchronized (cart) {
            for (JsonElement element : items) {
                JsonObject item = element.getAsJsonObject();
                JsonObject line = line(cart, item.get("SkuId").getAsString());
                int quantity = item.get("Quantity").getAsInt() + (add && line != null ? line.get("Quantity").getAsInt() : 0);
                if (quantity <= 0) {
                    cart.getAsJsonArray("Items").remove(line);
                    continue;
                }
                JsonObject sku = sku(item);
                if (line == null) line = newLine(item, sku, ex);
                int stock = seller(sku, line.get("SellerId").getAsString()).get("Quantity").getAsInt();
                if (quantity > stock) throw new BackendError(400, "Só há " + stock + " unidades de " + line.get("Name").getAsString());
                if (!cart.getAsJsonArray("Items").contains(line)) cart.getAsJsonArray("Items").add(line);
                line.addProperty("Quantity", quantity);
            }
            ex.json(totals(cart));
        }
    }

    private void remove(Exchange ex) throws IOException {
        JsonArray items = items(ex);
        JsonObject cart = cart(items, false);
        synchronized (cart) {
            for (JsonElement item : items) {
                cart.getAsJsonArray("Items").remove(line(cart, item.getAsJsonObject().get("SkuId").getAsString()));
            }
            ex.json(totals(cart));
        }
    }

    private static JsonArray items(Exchange ex) throws IOException {
        JsonArray items = ex.body(JsonArray.class);
        if (items == null || items.isEmpty()) throw new BackendError(400, "A list of cart items is required");
        return items;
    }

    /** The cart the items name; a new one when they name none it knows and may create it. */
    private JsonObject cart(JsonArray items, boolean create) {
        JsonElement id = items.get(0).getAsJsonObject().get("CartId");
        JsonObject known = id == null || id.isJsonNull() ? null : state.carts.get(id.getAsString());
        if (known != null) return known;
        if (!create) throw new BackendError(404, "No cart " + id);
        return newCart();
    }

    private static JsonObject line(JsonObject cart, String skuId) {
        for (JsonElement line : cart.getAsJsonArray("Items")) {
            if (line.getAsJsonObject().get("SkuId").getAsString().equals(skuId)) return line.getAsJsonObject();
        }
        return null;
    }

    /** A line of the item's SKU, with the catalogue's name, prices and image. */
    private JsonObject newLine(JsonObject item, JsonObject sku, Exchange ex) {
        JsonObject product = CatalogHandlers.withImageHost(catalog.product(item.get("RealId").getAsString()), ex);
        if (!sku.get("Available").getAsBoolean()) throw new BackendError(400, sku.get("SkuName").getAsString() + " está esgotado");
        JsonObject seller = seller(sku, item.has("SellerId") ? item.get("SellerId").getAsString() : null);
        JsonObject line = new JsonObject();
        line.add("CartId", item.get("CartId"));
        line.add("RealId", product.get("RealId"));
        line.add("Id", product.get("Id"));
        line.add("Name", product.get("Name"));
        line.add("SkuId", sku.get("Id"));
        line.add("SkuName", sku.get("SkuName"));
        line.add("SellerId", seller.get("Id"));
        line.add("SellerName", seller.get("Name"));
        line.add("Price", seller.get("Price"));
        line.add("ListPrice", seller.get("ListPrice"));
        line.add("Category", product.get("Category"));
        for (JsonElement image : product.getAsJsonArray("Images")) {
            line.add("Image", image);
            break;
        }
        line.addProperty("Quantity", 0);
        return line;
    }

    private JsonObject sku(JsonObject item) {
        JsonObject product = catalog.product(item.get("RealId").getAsString());
        for (JsonElement sku : product.getAsJsonArray("Skus")) {
            if (sku.getAsJsonObject().get("Id").equals(item.get("SkuId"))) return sku.getAsJsonObject();
        }
        throw new BackendError(404, "No SKU " + item.get("SkuId") + " in product " + product.get("RealId").getAsString());
    }

    /** The SKU's seller of that id, or its first seller when none is named. */
    private static JsonObject seller(JsonObject sku, String sellerId) {
        for (JsonElement seller : sku.getAsJsonArray("Sellers")) {
            if (sellerId == null || seller.getAsJsonObject().get("Id").getAsString().equals(sellerId)) return seller.getAsJsonObject();
        }
        throw new BackendError(404, "No seller " + sellerId + " for SKU " + sku.get("Id").getAsString());
    }

    /** Positions the lines and sums them into TotalOfProducts and Total. */
    private static JsonObject totals(JsonObject cart) {
        double total = 0;
        int position = 0;
        for (JsonElement element : cart.getAsJsonArray("Items")) {
            JsonObject line = element.getAsJsonObject();
            line.addProperty("Position", position++);
            total += line.get("Price").getAsDouble() * line.get("Quantity").getAsInt();
        }
        cart.addProperty("TotalOfProducts", total);
        cart.addProperty("Total", total);
        return cart;
    }

    private boolean isTeleSalesSeller(String email, String password) {
        for (JsonElement seller : state.data.getAsJsonArray("TeleSalesSellers")) {
            JsonObject s = seller.getAsJsonObject();
            if (string(s, "Email").equalsIgnoreCase(email) && string(s, "Password").equals(password)) return true;
        }
        return false;
    }

    private JsonObject newCart() {
        JsonObject cart = new JsonObject();
        cart.addProperty("Id", UUID.randomUUID().toString());
        cart.add("Items", new JsonArray());
        cart.add("Messages", new JsonArray());
        JsonObject shipping = new JsonObject();
        shipping.add("AvailableAddresses", new JsonArray());
        cart.add("Shipping", shipping);
        cart.addProperty("Logged", false);
        state.carts.put(cart.get("Id").getAsString(), cart);
        return cart;
    }

    static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
