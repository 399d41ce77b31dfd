// Stand-in of the shop backend for tests and local runs: the physical stores (StoreLocations of
// backend-data.json) that the store finder shows, and where the checkout's pick-ups are.
package br.com.mibevel.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class StoreLocationHandlers {
    private final List<JsonObject> stores = new ArrayList<>();
    private final BackendState state;

    StoreLocationHandlers(BackendState state) {
        this.state = state;
        for (JsonElement store : state.data.getAsJsonArray("StoreLocations")) stores.add(store.getAsJsonObject());
    }

    void register(Router router) {
        router.add("POST", "/cart/getstores", this::getStores);
    }

    /** The active stores in their Ordenation; a State body with a Uf keeps only that state's stores. */
    private void getStores(Exchange ex) throws IOException {
        JsonObject body = ex.body(JsonObject.class);
        String uf = body != null && body.has("Uf") && !body.get("Uf").isJsonNull() ? body.get("Uf").getAsString() : null;
        List<JsonObject> reply = new ArrayList<>();
        for (JsonObject store : stores) {
            String storeUf = store.getAsJsonObject("AddressInfo").get("State").getAsString();
            if (store.get("Active").getAsBoolean() && (uf == null || uf.isEmpty() || uf.equalsIgnoreCase(storeUf))) reply.add(store);
        }
        reply.sort(Comparator.comparingInt(store -> store.get("Ordenation").getAsInt()));
        ex.json(withPickupFreights(reply, ex));
    }

    /** With a cart whose freights are known (CheckoutHandlers), each store carries its pick-up Freight. */
    private List<JsonObject> withPickupFreights(List<JsonObject> stores, Exchange ex) {
        String id = state.sessionCarts.get(String.valueOf(ex.header("SessionKey")));
        JsonObject cart = id == null ? null : state.carts.get(id);
        JsonElement freights = cart == null ? null : cart.getAsJsonObject("Shipping").get("AllFreights");
        if (freights == null) return stores;
        List<JsonObject> points = new ArrayList<>();
        for (JsonObject store : stores) {
            JsonObject point = store.deepCopy();
            for (JsonElement freight : freights.getAsJsonArray()) {
                JsonElement pickup = freight.getAsJsonObject().get("PickupPointId");
                if (pickup != null && pickup.getAsString().equals(store.get("Id").getAsString())) point.add("Freight", freight);
            }
            points.add(point);
        }
        return points;
    }
}
