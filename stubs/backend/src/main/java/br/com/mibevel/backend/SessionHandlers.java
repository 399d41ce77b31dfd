// Stand-in of the shop backend for tests and local runs: app sessions and the SizeBay session id.
package br.com.mibevel.backend;

import java.io.IOException;
import java.util.Collections;
import java.util.UUID;

class SessionHandlers {
    private final BackendState state;

    SessionHandlers(BackendState state) {
        this.state = state;
    }

    void register(Router router) {
        router.add("POST", "/sessions", this::open)
              .addOpen("GET", "/sizebay/session-id", ex -> ex.json(UUID.randomUUID().toString()));
    }

    /** Opens the session named by the SessionKey header; opening it again keeps its first time. */
    private void open(Exchange ex) throws IOException {
        String key = ex.header("SessionKey");
        if (key == null) throw new BackendError(400, "Header SessionKey is required");
        state.sessions.putIfAbsent(key, System.currentTimeMillis());
        ex.json(Collections.singletonMap("SessionKey", key));
    }
}
