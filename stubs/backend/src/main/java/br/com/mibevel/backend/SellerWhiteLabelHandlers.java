// Stand-in of the shop backend for tests and local runs: the white-label stores (sellers that serve
// the clients of a region, seed SellerWhiteLabel.Stores with their postal-code ranges) and which of
// them serve a postal code. Answers only while the store config item sellerWhiteLabel is Enabled.
package br.com.mibevel.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class SellerWhiteLabelHandlers {
    private static final String VALID = "VALID";
    private static final String INVALID = "INVALIDPOSTALCODE";
    private static final String NOT_AVAILABLE = "NOTAVAILABLEPOSTALCODE";

    private final BackendState state;
    private final JsonArray stores;

    SellerWhiteLabelHandlers(BackendState state) {
        this.state = state;
        stores = state.data.getAsJsonObject("SellerWhiteLabel").getAsJsonArray("Stores");
    }

    void register(Router router) {
        router.add("GET", "/sellerwhitelabel/stores", this::stores)
              .add("GET", "/sellerwhitelabel/postalcode", this::postalCode)
              .add("POST", "/sellerwhitelabel/select", this::select);
    }

    private void stores(Exchange ex) throws IOException {
        checkEnabled();
        List<Map<String, Object>> reply = new ArrayList<>();
        for (JsonElement store : stores) reply.add(summary(store.getAsJsonObject()));
        ex.json(reply);
    }

    /**
     * The stores whose ranges hold the postal code, the one with the narrowest such range first; the
     * narrowest range gives the address.
     */
    private void postalCode(Exchange ex) throws IOException {
        checkEnabled();
        String code = digits(ex.query("PostalCode"));
        List<Map<String, Object>> served = new ArrayList<>();
        Map<Map<String, Object>, Long> widths = new IdentityHashMap<>();
        JsonObject address = null;
        if (code.length() == 8) {
            for (JsonElement element : stores) {
                JsonObject store = element.getAsJsonObject();
                long narrowest = Long.MAX_VALUE;
                for (JsonElement rangeElement : store.getAsJsonArray("PostalCodeRanges")) {
                    JsonObject range = rangeElement.getAsJsonObject();
                    if (holds(range, code)) {
                        narrowest = Math.min(narrowest, width(range));
                        if (address == null || width(range) < width(address)) address = range;
                    }
                }
                if (narrowest != Long.MAX_VALUE) {
                    Map<String, Object> summary = summary(store);
                    widths.put(summary, narrowest);
                    served.add(summary);
                }
            }
            served.sort(Comparator.comparingLong(widths::get));
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("PostalCode", code);
        for (String field : new String[]{"Street", "Neighbourhood", "City"}) {
            if (address != null && address.has(field)) reply.put(field, address.get(field).getAsString());
        }
        reply.put("StoreList", served);
        if (code.length() != 8) {
            reply.put("ResponseMessageSwl", message(INVALID, "A postal code has 8 digits"));
        } else if (served.isEmpty()) {
            reply.put("ResponseMessageSwl", message(NOT_AVAILABLE, "No store serves postal code " + code));
        } else {
            reply.put("ResponseMessageSwl", message(VALID, served.size() + " store(s) serve postal code " + code));
        }
        ex.json(reply);
    }

    /** Whether the store serves the postal code; an empty one means the store's own. */
    private void select(Exchange ex) throws IOException {
        checkEnabled();
        Map<?, ?> body = ex.body(Map.class);
        Object storeId = body == null ? null : body.get("StoreId");
        if (storeId == null || storeId.toString().isEmpty()) throw new BackendError(400, "StoreId is required");
        JsonObject store = null;
        for (JsonElement element : stores) {
            if (element.getAsJsonObject().get("Id").getAsString().equals(storeId.toString())) store = element.getAsJsonObject();
        }
        if (store == null) throw new BackendError(404, "No white label store " + storeId);
        String name = store.get("Name").getAsString();
        String code = digits(body.get("PostalCode") == null ? null : body.get("PostalCode").toString());
        if (code.isEmpty()) {
            ex.json(message(VALID, name + " selected"));
        } else if (code.length() != 8) {
            ex.json(message(INVALID, "A postal code has 8 digits"));
        } else {
            for (JsonElement range : store.getAsJsonArray("PostalCodeRanges")) {
                if (holds(range.getAsJsonObject(), code)) {
                    ex.json(message(VALID, name + " selected for postal code " + code));
                    return;
                }
            }
            ex.json(message(NOT_AVAILABLE, name + " does not serve postal code " + code));
        }
    }

    private void checkEnabled() {
        for (JsonElement item : state.storePreference.getAsJsonArray("Configuration")) {
            JsonObject config = item.getAsJsonObject();
            if ("sellerWhiteLabel".equals(config.get("Key").getAsString())) {
                JsonElement enabled = config.getAsJsonObject("Value").get("Enabled");
                if (enabled != null && enabled.getAsBoolean()) return;
            }
        }
        throw new BackendError(404, "White label sellers are not enabled for this store");
    }

    private static boolean holds(JsonObject range, String code) {
        long value = Long.parseLong(code);
        return Long.parseLong(range.get("From").getAsString()) <= value && value <= Long.parseLong(range.get("To").getAsString());
    }

    private static long width(JsonObject range) {
        return Long.parseLong(range.get("To").getAsString()) - Long.parseLong(range.get("From").getAsString());
    }

    private static String digits(String postalCode) {
        return postalCode == null ? "" : postalCode.replaceAll("\\D", "");
    }

    private static Map<String, Object> summary(JsonObject store) {
        Map<String, Object> reply = new LinkedHashMap<>();
        for (String field : new String[]{"Id", "Name", "City"}) reply.put(field, store.get(field).getAsString());
        return reply;
    }

    private static Map<String, Object> message(String code, String text) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("CodeDescription", code);
        reply.put("Message", text);
        return reply;
    }
}
