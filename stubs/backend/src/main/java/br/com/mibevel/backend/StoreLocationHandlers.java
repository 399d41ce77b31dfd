// Stand-in of the shop backend for tests and local runs: the physical stores (StoreLocations of
// backend-data.json) that the store finder shows.
package br.com.mibevel.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class StoreLocationHandlers {
    private final List<JsonObject> stores = new ArrayList<>();

    StoreLocationHandlers(BackendState state) {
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
        ex.json(reply);
    }
}
