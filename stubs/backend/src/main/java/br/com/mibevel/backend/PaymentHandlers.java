// Stand-in of the shop backend for tests and local runs: the cashback balance of each client, by
// document (seeded from CashbackBalances).
package br.com.mibevel.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

class PaymentHandlers {
    private final BackendState state;

    PaymentHandlers(BackendState state) {
        this.state = state;
    }

    void register(Router router) {
        router.add("GET", "/cashback/balance/{document}", this::cashbackBalance);
    }

    /** The cashback of the client with that document; none, for a document the store doesn't know. */
    private void cashbackBalance(Exchange ex) throws IOException {
        JsonElement balance = state.data.getAsJsonObject("CashbackBalances").get(ex.param("document"));
        JsonObject reply = new JsonObject();
        reply.addProperty("Balance", balance == null ? 0f : balance.getAsFloat());
        ex.json(reply);
    }
}
