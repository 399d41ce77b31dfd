// Stand-in of the shop backend for tests and local runs: the shop's state, in memory, seeded from
// backend-data.json on the class path.
package br.com.mibevel.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

public class BackendState {
    static final String DATA_FILE = "/backend-data.json";

    /** The seed data, for handlers that serve parts of it as they are. */
    final JsonObject data;
    final String apiKey;
    /** StorePreference and MibevelTheme, as the app's models read them. */
    final JsonObject storePreference;
    final JsonObject theme;
    /** Open sessions: SessionKey to the time (ms) it was opened. */
    final Map<String, Long> sessions = new ConcurrentHashMap<>();
    /** Favourite RealProductIds by owner ("client:<token>" or "session:<key>"). */
    private final Map<String, Set<String>> favorites = new ConcurrentHashMap<>();
    /** How often each query was searched, seeded from SearchCounts. */
    final Map<String, Integer> searchCounts = new ConcurrentHashMap<>();
    /** E-mails to tell when a SKU is back in stock, by SKU id. */
    private final Map<String, Set<String>> notices = new ConcurrentHashMap<>();
    /** Clients by e-mail (lower case), seeded from Clients, each with its Password and Addresses. */
    final Map<String, JsonObject> clients = new ConcurrentHashMap<>();
    /** Digital payments (Pix and wallets) by PaymentId: OrderId, Code, ExpiresAt and whether the bank has paid it. */
    final Map<String, JsonObject> digitalPayments = new ConcurrentHashMap<>();
    /** The e-mail of the client that each log-in token belongs to. */
    final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** The last PIN sent to each e-mail (lower case). */
    final Map<String, String> pins = new ConcurrentHashMap<>();
    /** How often each event ("Name:Value") the app set happened. */
    final Map<String, Integer> events = new ConcurrentHashMap<>();
    /** Carts by Id. */
    final Map<String, JsonObject> carts = new ConcurrentHashMap<>();
    /** The Id of the cart that each session (SessionKey) read or filled last. */
    final Map<String, String> sessionCarts = new ConcurrentHashMap<>();

    BackendState(JsonObject data) {
        this.data = data;
        apiKey = data.get("ApiKey").getAsString();
        storePreference = data.getAsJsonObject("StorePreference");
        theme = data.getAsJsonObject("Theme");
        if (data.has("Clients")) {
            data.getAsJsonArray("Clients").forEach(c -> clients.put(c.getAsJsonObject().get("Email").getAsString().toLowerCase(), c.getAsJsonObject()));
        }
        if (data.has("SearchCounts")) {
            data.getAsJsonObject("SearchCounts").entrySet().forEach(e -> searchCounts.put(e.getKey(), e.getValue().getAsInt()));
        }
    }

    static BackendState load(Consumer<JsonObject> seed) throws IOException {
        try (InputStream in = BackendState.class.getResourceAsStream(DATA_FILE)) {
            if (in == null) throw new IOException(DATA_FILE + " is not on the class path");
            JsonObject data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            seed.accept(data);
            return new BackendState(data);
        }
    }

    /** The favourites of the given owner, created empty on first use. */
    Set<String> favorites(String owner) {
        return favorites.computeIfAbsent(owner, k -> Collections.synchronizedSet(new LinkedHashSet<>()));
    }

    Set<String> notices(String skuId) {
        return notices.computeIfAbsent(skuId, k -> Collections.synchronizedSet(new LinkedHashSet<>()));
    }

    /** The client that the log-in token belongs to. */
    JsonObject clientByToken(String token) {
        String email = token == null ? null : tokens.get(token);
        if (email == null) throw new BackendError(401, "Sessão do cliente inválida");
        return clients.get(email);
    }

    /** Keeps the cart as the one of the request's session. */
    void keepSessionCart(Exchange ex, JsonObject cart) {
        String session = ex.header("SessionKey");
        if (session != null) sessionCarts.put(session, cart.get("Id").getAsString());
    }

    /** The value of an item of the store configuration; null when the store has none. */
    JsonElement configuration(String key) {
        for (JsonElement item : storePreference.getAsJsonArray("Configuration")) {
            if (key.equals(item.getAsJsonObject().get("Key").getAsString())) return item.getAsJsonObject().get("Value");
        }
        return null;
    }

    /** A true/false item of the store configuration; false when the store has none. */
    boolean configured(String key) {
        for (JsonElement item : storePreference.getAsJsonArray("Configuration")) {
            JsonObject entry = item.getAsJsonObject();
            if (key.equals(entry.get("Key").getAsString())) return entry.get("Value").getAsBoolean();
        }
        return false;
    }
}
