// Stand-in of the shop backend for tests and local runs: store configuration, theme and the
// static icon font.
package br.com.mibevel.backend;

import java.io.IOException;
import java.io.InputStream;

class StoreHandlers {
    private final BackendState state;

    StoreHandlers(BackendState state) {
        this.state = state;
    }

    void register(Router router) {
        router.add("GET", "/storepreference/config", ex -> ex.json(state.storePreference))
              .add("GET", "/storepreference/theme", ex -> ex.json(state.theme))
              .addOpen("GET", "/fonts/{name}", this::font);
    }

    /** Serves fonts/<name> from the class path, as the static file host would. */
    private void font(Exchange ex) throws IOException {
        String name = ex.param("name");
        try (InputStream in = name.contains("..") ? null : StoreHandlers.class.getResourceAsStream("/fonts/" + name)) {
            if (in == null) throw new BackendError(404, "No font " + name);
            ex.bytes(200, "font/ttf", in.readAllBytes());
        }
    }
}
