// Stand-in of the shop backend for tests and local runs: the subscriptions of each client (seeded
// from Subscriptions), the address each one is delivered to, and the store's custom pages by title.
package br.com.mibevel.backend;

import static br.com.mibevel.backend.CartHandlers.string;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

class SubscriptionHandlers {
    private final BackendState state;

    SubscriptionHandlers(BackendState state) {
        this.state = state;
    }

    void register(Router router) {
        router.add("POST", "/subscription/{id}/address", this::changeAddress)
              .addOpen("GET", "/StorePreference/GetCustomPage/{title}", this::customPage);
    }

    /** Delivers the client's subscription to one of the client's addresses (the body's AddressId). */
    private void changeAddress(Exchange ex) throws IOException {
        JsonObject client = state.clientByToken(ex.header("mibevel-client-token"));
        String addressId = string(ex.body(JsonObject.class), "AddressId");
        if (address(client, addressId) == null) throw new BackendError(400, "Endereço " + addressId + " não encontrado");
        for (JsonElement element : state.data.getAsJsonArray("Subscriptions")) {
            JsonObject subscription = element.getAsJsonObject();
            if (string(subscription, "Id").equals(ex.param("id")) && string(subscription, "Email").equalsIgnoreCase(string(client, "Email"))) {
                subscription.addProperty("AddressId", addressId);
                ex.json(view(client, subscription));
                return;
            }
        }
        throw new BackendError(404, "Assinatura " + ex.param("id") + " não encontrada");
    }

    /** The custom page of the configuration's customPages with that title, as HTML. */
    private void customPage(Exchange ex) throws IOException {
        for (JsonElement item : state.storePreference.getAsJsonArray("Configuration")) {
            if (!"customPages".equals(string(item.getAsJsonObject(), "Key"))) continue;
            for (JsonElement page : item.getAsJsonObject().getAsJsonArray("Value")) {
                if (string(page.getAsJsonObject(), "Title").equalsIgnoreCase(ex.param("title"))) {
                    ex.bytes(200, "text/html; charset=utf-8", string(page.getAsJsonObject(), "Body").getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
        }
        throw new BackendError(404, "Página " + ex.param("title") + " não encontrada");
    }

    private static JsonObject view(JsonObject client, JsonObject subscription) {
        JsonObject view = new JsonObject();
        view.add("Id", subscription.get("Id"));
        view.add("Name", subscription.get("Name"));
        view.add("Shipping", address(client, string(subscription, "AddressId")));
        return view;
    }

    private static JsonObject address(JsonObject client, String addressId) {
        for (JsonElement address : client.getAsJsonArray("Addresses")) {
            if (string(address.getAsJsonObject(), "AddressId").equals(addressId)) return address.getAsJsonObject();
        }
        return null;
    }
}
