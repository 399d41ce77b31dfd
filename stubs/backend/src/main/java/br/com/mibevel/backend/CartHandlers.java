// Stand-in of the shop backend for tests and local runs: the carts, each kept by its Id; a cart
// request of telesales (any, in a store with shouldShowTeleSalesLogin) must come with a seller's
// e-mail and password. Lines are added, changed and removed with the SKUs and prices of the seeded
// catalogue; the freights of items to a postal code are the checkout's.
package br.com.mibevel.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.UUID;

class CartHandlers {
    private final BackendState state;
    private final CatalogHandlers catalog;
    private final CheckoutHandlers checkout;

    CartHandlers(BackendState state) {
        this.state = state;
        this.catalog = new CatalogHandlers(state);
        this.checkout = new CheckoutHandlers(state);
        for (JsonElement seeded : seed("Carts", new JsonArray())) {
            fill(newCart(seeded.getAsJsonObject().get("Id").getAsString()), seeded.getAsJsonObject().getAsJsonArray("Items"));
        }
    }

    void register(Router router) {
        router.add("POST", "/cart/get", this::get)
              .add("POST", "/cart/product/add", ex -> change(ex, true))
              .add("POST", "/cart/product/update", ex -> change(ex, false))
              .add("POST", "/cart/product/remove", this::remove)
              .add("POST", "/cart/product/attachment", this::attachment)
              .add("POST", "/cart/coupon/add", ex -> coupon(ex, true))
              .add("POST", "/cart/coupon/remove", ex -> coupon(ex, false))
              .add("POST", "/cart/employee/add", ex -> employee(ex, true))
              .add("POST", "/cart/employee/remove", ex -> employee(ex, false))
              .add("POST", "/cart/gifts/add", this::gifts)
              .add("POST", "/cart/offering/add", ex -> offering(ex, true))
              .add("POST", "/cart/offering/remove", ex -> offering(ex, false))
              .add("POST", "/cart/freight/simulation", this::simulation);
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
        reply(ex, cart);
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
                if (line == null) {
                    line = newLine(item, sku, ex);
                    line.add("CartId", cart.get("Id"));
                }
                int stock = seller(sku, line.get("SellerId").getAsString()).get("Quantity").getAsInt();
                if (quantity > stock) throw new BackendError(400, "Só há " + stock + " unidades de " + line.get("Name").getAsString());
                if (!cart.getAsJsonArray("Items").contains(line)) cart.getAsJsonArray("Items").add(line);
                line.addProperty("Quantity", quantity);
            }
            reply(ex, cart);
        }
    }

    private void remove(Exchange ex) throws IOException {
        JsonArray items = items(ex);
        JsonObject cart = cart(items, false);
        synchronized (cart) {
            for (JsonElement item : items) {
                cart.getAsJsonArray("Items").remove(line(cart, item.getAsJsonObject().get("SkuId").getAsString()));
            }
            reply(ex, cart);
        }
    }

    /** Sets the Attachments of the line at the body's Position; each must be one the line takes. */
    private void attachment(Exchange ex) throws IOException {
        JsonObject body = body(ex);
        JsonObject cart = known(string(body, "CartId"));
        synchronized (cart) {
            JsonObject line = cart.getAsJsonArray("Items").get(body.get("Position").getAsInt()).getAsJsonObject();
            for (JsonElement attachment : body.getAsJsonArray("Attachments")) {
                String name = string(attachment.getAsJsonObject(), "Name");
                if (find(line.getAsJsonArray("AvailableAttachments"), "Name", name) == null) {
                    throw new BackendError(400, line.get("Name").getAsString() + " não aceita " + name);
                }
            }
            line.add("Attachments", body.get("Attachments"));
            reply(ex, cart);
        }
    }

    /** Applies the coupon of the body's Code (an unknown one is refused), or removes the cart's. */
    private void coupon(Exchange ex, boolean add) throws IOException {
        JsonObject body = body(ex);
        JsonObject cart = known(string(body, "CartId"));
        synchronized (cart) {
            if (!add) {
                cart.remove("Coupon");
            } else if (find(seed("Coupons", new JsonArray()), "Code", string(body, "Code")) == null) {
                throw new BackendError(400, "O cupom " + string(body, "Code") + " não existe");
            } else {
                JsonObject coupon = new JsonObject();
                coupon.add("CartId", cart.get("Id"));
                coupon.addProperty("Code", string(body, "Code").toUpperCase());
                cart.add("Coupon", coupon);
            }
            reply(ex, cart);
        }
    }

    /** Sets the seller of the body's Code (Employees; an unknown code is refused), or removes it. */
    private void employee(Exchange ex, boolean add) throws IOException {
        JsonObject body = body(ex);
        JsonObject cart = known(string(body, "CartId"));
        synchronized (cart) {
            if (!add) {
                cart.remove("Employee");
            } else {
                JsonObject employee = find(seed("Employees", new JsonArray()), "Code", string(body, "Code"));
                if (employee == null) throw new BackendError(400, "Não há vendedor com o código " + string(body, "Code"));
                employee = employee.deepCopy();
                employee.add("CartId", cart.get("Id"));
                cart.add("Employee", employee);
            }
            reply(ex, cart);
        }
    }

    /** Each request's chosen items (by product Id) become the gift's lines, free, in place of the old. */
    private void gifts(Exchange ex) throws IOException {
        JsonArray requests = ex.body(JsonArray.class);
        if (requests == null || requests.isEmpty()) throw new BackendError(400, "Escolha os brindes");
        JsonObject cart = known(string(requests.get(0).getAsJsonObject(), "CartId"));
        synchronized (cart) {
            totals(cart);
            for (JsonElement element : requests) {
                JsonObject request = element.getAsJsonObject();
                JsonObject gift = find(cart.getAsJsonArray("Gifts"), "Id", string(request, "GiftId"));
                if (gift == null) throw new BackendError(400, "O carrinho não tem o brinde " + string(request, "GiftId"));
                removeGiftLines(cart, string(gift, "Id"));
                for (JsonElement chosen : request.getAsJsonArray("Items")) {
                    JsonObject item = find(gift.getAsJsonArray("AvailableItems"), "Id", string(chosen.getAsJsonObject(), "Id"));
                    if (item == null) throw new BackendError(400, "O brinde " + string(gift, "Id") + " não oferece " + string(chosen.getAsJsonObject(), "Id"));
                    item = item.deepCopy();
                    item.addProperty("Selected", false);
                    item.addProperty("Quantity", 1);
                    cart.getAsJsonArray("Items").add(item);
                }
            }
            reply(ex, cart);
        }
    }

    /** Adds the offering to its line (ItemId is the line's SkuId) in place of another, or removes it. */
    private void offering(Exchange ex, boolean add) throws IOException {
        JsonObject body = body(ex);
        JsonObject cart = known(string(body, "CartId"));
        synchronized (cart) {
            String offeringId = string(body, "OfferingId");
            for (JsonElement element : cart.getAsJsonArray("Items")) {
                JsonObject line = element.getAsJsonObject();
                JsonObject offering = find(line.getAsJsonArray("Offerings"), "OfferingId", offeringId);
                if (offering == null || string(body, "ItemId") != null && !string(body, "ItemId").equals(string(line, "SkuId"))) continue;
                JsonArray bundles = new JsonArray();
                if (add) {
                    JsonObject bundle = new JsonObject();
                    bundle.addProperty("SkuId", offeringId);
                    bundle.add("Name", offering.get("Name"));
                    bundle.add("Price", offering.get("Price"));
                    bundle.add("Quantity", line.get("Quantity"));
                    bundles.add(bundle);
                }
                line.add("Bundles", bundles);
                if (add) break;
            }
            reply(ex, cart);
        }
    }

    /** The checkout's freights of the body's Items to its PostalCode, computed on a cart of their own that is not kept. */
    private void simulation(Exchange ex) throws IOException {
        JsonObject body = body(ex);
        JsonObject cart = newCart();
        state.carts.remove(string(cart, "Id"));
        JsonObject address = new JsonObject();
        address.add("PostalCode", body.get("PostalCode"));
        cart.getAsJsonObject("Shipping").add("SelectedAddress", address);
        fill(cart, body.getAsJsonArray("Items"));
        ex.json(totals(cart).getAsJsonObject("Shipping").get("AllFreights"));
    }

    /** Keeps the cart as the session's and answers it with its totals. */
    private void reply(Exchange ex, JsonObject cart) throws IOException {
        state.keepSessionCart(ex, cart);
        ex.json(totals(cart));
    }

    private static JsonObject body(Exchange ex) throws IOException {
        JsonObject body = ex.body(JsonObject.class);
        if (body == null) throw new BackendError(400, "Corpo da requisição vazio");
        return body;
    }

    private JsonObject known(String id) {
        JsonObject cart = id == null ? null : state.carts.get(id);
        if (cart == null) throw new BackendError(404, "Carrinho " + id + " não encontrado");
        return cart;
    }

    private JsonArray seed(String key, JsonArray fallback) {
        return state.data.has(key) ? state.data.getAsJsonArray(key) : fallback;
    }

    /** The object of the array whose key has the value (ignoring case); null when none has. */
    static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement element : array == null ? new JsonArray() : array) {
            if (value != null && value.equalsIgnoreCase(string(element.getAsJsonObject(), key))) return element.getAsJsonObject();
        }
        return null;
    }

    private static JsonArray items(Exchange ex) throws IOException {
        JsonArray items = ex.body(JsonArray.class);
        if (items == null || items.isEmpty()) throw new BackendError(400, "Informe os itens do carrinho");
        return items;
    }

    /** The cart the items name; a new one when they name none it knows and may create it. */
    private JsonObject cart(JsonArray items, boolean create) {
        JsonElement id = items.get(0).getAsJsonObject().get("CartId");
        JsonObject known = id == null || id.isJsonNull() ? null : state.carts.get(id.getAsString());
        if (known != null) return known;
        if (!create) throw new BackendError(404, "Carrinho " + id + " não encontrado");
        return newCart();
    }

    /** Puts a line of each item (its SKU and Quantity) in the cart. */
    private void fill(JsonObject cart, JsonArray items) {
        for (JsonElement item : items) {
            JsonObject line = newLine(item.getAsJsonObject(), sku(item.getAsJsonObject()), null);
            line.add("Quantity", item.getAsJsonObject().get("Quantity"));
            line.add("CartId", cart.get("Id"));
            cart.getAsJsonArray("Items").add(line);
        }
    }

    private static JsonObject line(JsonObject cart, String skuId) {
        for (JsonElement line : cart.getAsJsonArray("Items")) {
            if (line.getAsJsonObject().get("SkuId").getAsString().equals(skuId)) return line.getAsJsonObject();
        }
        return null;
    }

    /** A line of the item's SKU, with the catalogue's name, prices and image. */
    private JsonObject newLine(JsonObject item, JsonObject sku, Exchange ex) {
        JsonObject product = catalog.product(item.get("RealId").getAsString());
        if (ex != null) {
            product = CatalogHandlers.withImageHost(product, ex);
            if (!sku.get("Available").getAsBoolean()) throw new BackendError(400, sku.get("SkuName").getAsString() + " está esgotado");
        }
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
        JsonObject offerings = state.data.has("Offerings") ? state.data.getAsJsonObject("Offerings") : new JsonObject();
        if (offerings.has(product.get("RealId").getAsString())) {
            JsonArray copies = offerings.getAsJsonArray(product.get("RealId").getAsString()).deepCopy();
            copies.forEach(offering -> offering.getAsJsonObject().add("ItemId", sku.get("Id")));
            line.add("Offerings", copies);
        }
        JsonObject attachments = state.data.has("Attachments") ? state.data.getAsJsonObject("Attachments") : new JsonObject();
        line.add("AvailableAttachments", attachments.get(product.get("RealId").getAsString()));
        return line;
    }

    private JsonObject sku(JsonObject item) {
        JsonObject product = catalog.product(item.get("RealId").getAsString());
        for (JsonElement sku : product.getAsJsonArray("Skus")) {
            if (sku.getAsJsonObject().get("Id").equals(item.get("SkuId"))) return sku.getAsJsonObject();
        }
        throw new BackendError(404, "O produto " + product.get("RealId").getAsString() + " não tem o SKU " + item.get("SkuId"));
    }

    /** The SKU's seller of that id, or its first seller when none is named. */
    private static JsonObject seller(JsonObject sku, String sellerId) {
        for (JsonElement seller : sku.getAsJsonArray("Sellers")) {
            if (sellerId == null || seller.getAsJsonObject().get("Id").getAsString().equals(sellerId)) return seller.getAsJsonObject();
        }
        throw new BackendError(404, "O SKU " + sku.get("Id").getAsString() + " não tem o vendedor " + sellerId);
    }

    /**
     * Positions the lines, marks those that can't be bought (sold out, or short of stock) and sums
     * the others (with their offerings) into TotalOfProducts; the coupon's Discount (a Percent or a
     * Value of Coupons) comes off; once the cart has an address, the checkout's freights are added.
     */
    private JsonObject totals(JsonObject cart) {
        double total = 0;
        int position = 0;
        for (JsonElement element : cart.getAsJsonArray("Items")) {
            JsonObject line = element.getAsJsonObject();
            line.addProperty("Position", position++);
            if (line.has("GiftId")) continue;
            JsonObject sku = sku(line);
            boolean available = sku.get("Available").getAsBoolean()
                    && seller(sku, string(line, "SellerId")).get("Quantity").getAsInt() >= line.get("Quantity").getAsInt();
            line.addProperty("Availability", available);
            if (!available) continue;
            total += line.get("Price").getAsDouble() * line.get("Quantity").getAsInt();
            for (JsonElement bundle : line.has("Bundles") ? line.getAsJsonArray("Bundles") : new JsonArray()) {
                total += bundle.getAsJsonObject().get("Price").getAsDouble() * line.get("Quantity").getAsInt();
            }
        }
        cart.addProperty("TotalOfProducts", total);
        gifts(cart, total);

        double discount = 0;
        JsonObject coupon = cart.getAsJsonObject("Coupon");
        if (coupon != null) {
            JsonObject rule = find(seed("Coupons", new JsonArray()), "Code", string(coupon, "Code"));
            discount = Math.min(total, rule.has("Percent") ? Math.round(total * rule.get("Percent").getAsDouble()) / 100.0 : rule.get("Value").getAsDouble());
            coupon.addProperty("Value", discount);
        }
        cart.addProperty("Discount", discount);
        if (cart.getAsJsonObject("Shipping").has("SelectedAddress")) return checkout.ship(cart);
        cart.addProperty("TotalShipping", 0);
        cart.addProperty("Total", Math.round((total - discount) * 100) / 100.0);
        return cart;
    }

    /** The CartGifts the cart reaches (MinTotal), each item Selected when it is in the cart. */
    private void gifts(JsonObject cart, double total) {
        JsonArray gifts = new JsonArray();
        for (JsonElement element : seed("CartGifts", new JsonArray())) {
            JsonObject rule = element.getAsJsonObject();
            if (total < rule.get("MinTotal").getAsDouble()) {
                removeGiftLines(cart, string(rule, "Id"));
                continue;
            }
            JsonObject gift = new JsonObject();
            gift.add("Id", rule.get("Id"));
            JsonArray items = new JsonArray();
            for (JsonElement skuId : rule.getAsJsonArray("SkuIds")) {
                JsonObject request = new JsonObject();
                request.add("SkuId", skuId);
                request.addProperty("RealId", skuId.getAsString().split("-")[0]);
                JsonObject item = newLine(request, sku(request), null);
                item.add("CartId", cart.get("Id"));
                item.addProperty("Price", 0);
                item.addProperty("IsGift", true);
                item.add("GiftId", rule.get("Id"));
                item.addProperty("Selected", line(cart, skuId.getAsString(), string(rule, "Id")) != null);
                items.add(item);
            }
            gift.add("AvailableItems", items);
            gifts.add(gift);
        }
        cart.add("Gifts", gifts);
    }

    private static void removeGiftLines(JsonObject cart, String giftId) {
        JsonArray items = cart.getAsJsonArray("Items");
        for (int i = items.size() - 1; i >= 0; i--) {
            if (giftId.equals(string(items.get(i).getAsJsonObject(), "GiftId"))) items.remove(i);
        }
    }

    private static JsonObject line(JsonObject cart, String skuId, String giftId) {
        for (JsonElement line : cart.getAsJsonArray("Items")) {
            JsonObject object = line.getAsJsonObject();
            if (skuId.equals(string(object, "SkuId")) && giftId.equals(string(object, "GiftId"))) return object;
        }
        return null;
    }

    private boolean isTeleSalesSeller(String email, String password) {
        for (JsonElement seller : state.data.getAsJsonArray("TeleSalesSellers")) {
            JsonObject s = seller.getAsJsonObject();
            if (string(s, "Email").equalsIgnoreCase(email) && string(s, "Password").equals(password)) return true;
        }
        return false;
    }

    private JsonObject newCart() {
        return newCart(UUID.randomUUID().toString());
    }

    private JsonObject newCart(String id) {
        JsonObject cart = new JsonObject();
        cart.addProperty("Id", id);
        cart.add("Items", new JsonArray());
        cart.add("Messages", new JsonArray());
        JsonObject shipping = new JsonObject();
        shipping.add("AvailableAddresses", new JsonArray());
        cart.add("Shipping", shipping);
        cart.addProperty("Logged", false);
        cart.addProperty("CanEditData", true);
        cart.add("OpenTexts", new JsonArray());
        state.carts.put(cart.get("Id").getAsString(), cart);
        return cart;
    }

    static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
