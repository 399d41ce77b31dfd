// Stand-in of the shop backend for tests and local runs: the carts, each kept by its Id; a cart
// request of telesales must come with a seller's e-mail and password.
package br.com.mibevel.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.UUID;

class CartHandlers {
    private final BackendState state;

    CartHandlers(BackendState state) {
        this.state = state;
    }

    void register(Router router) {
        router.add("POST", "/cart/get", this::get);
    }

    /** The cart of the body's Id, or a new empty one; telesales' UTM source is kept on it. */
    private void get(Exchange ex) throws IOException {
        String seller = ex.header("mibevel-telesale-email");
        if (seller != null && !isTeleSalesSeller(seller, ex.header("mibevel-telesale-password"))) {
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
        ex.json(cart);
    }

    private boolean isTeleSalesSeller(String email, String password) {
        for (JsonElement seller : state.data.getAsJsonArray("TeleSalesSellers")) {
            JsonObject s = seller.getAsJsonObject();
            if (email.equalsIgnoreCase(string(s, "Email")) && string(s, "Password").equals(password)) return true;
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
