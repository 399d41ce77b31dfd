// Stand-in of the shop backend for tests and local runs: the favourite products of the logged-in
// client (mibevel-client-token) or, without one, of the session (SessionKey).
package br.com.mibevel.backend;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class FavoriteHandlers {
    private final BackendState state;

    FavoriteHandlers(BackendState state) {
        this.state = state;
    }

    void register(Router router) {
        router.add("GET", "/favorites", this::list)
              .add("POST", "/favorites/add", this::add)
              .add("DELETE", "/favorites/remove", this::remove);
    }

    private void list(Exchange ex) throws IOException {
        List<Map<String, String>> reply = new ArrayList<>();
        Set<String> favorites = favorites(ex);
        synchronized (favorites) {
            for (String id : favorites) reply.add(Collections.singletonMap("RealProductId", id));
        }
        ex.json(reply);
    }

    private void add(Exchange ex) throws IOException {
        Map<?, ?> body = ex.body(Map.class);
        Object id = body == null ? null : body.get("RealProductId");
        if (id == null || id.toString().isEmpty()) throw new BackendError(400, "RealProductId is required");
        boolean added = favorites(ex).add(id.toString());
        ex.json(message(true, added ? "Product added to favorites" : "Product was already a favorite"));
    }

    private void remove(Exchange ex) throws IOException {
        String id = ex.query("RealProductId");
        if (id == null || id.isEmpty()) throw new BackendError(400, "RealProductId is required");
        boolean removed = favorites(ex).remove(id);
        ex.json(message(removed, removed ? "Product removed from favorites" : "Product " + id + " is not a favorite"));
    }

    private Set<String> favorites(Exchange ex) {
        String token = ex.header("mibevel-client-token");
        if (token != null) return state.favorites("client:" + token);
        String session = ex.header("SessionKey");
        if (session == null) throw new BackendError(400, "Header SessionKey or mibevel-client-token is required");
        return state.favorites("session:" + session);
    }

    private static Map<String, Object> message(boolean success, String text) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("Success", success);
        reply.put("Message", text);
        return reply;
    }
}
