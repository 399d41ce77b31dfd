// Stand-in of the shop backend for tests and local runs: the bug reports the app sends, and the
// store's custom pages (customPages of the store configuration) as web pages.
package br.com.mibevel.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class ContentHandlers {
    private final BackendState state;
    private final List<JsonObject> bugReports = Collections.synchronizedList(new ArrayList<>());

    ContentHandlers(BackendState state) {
        this.state = state;
    }

    void register(Router router) {
        router.add("POST", "/bugreport", this::bugReport)
              .addOpen("GET", "/pages/{id}", this::page);
    }

    /** Keeps a report that describes the problem; the reply numbers it. */
    private void bugReport(Exchange ex) throws IOException {
        JsonObject report = ex.body(JsonObject.class);
        JsonElement description = report == null ? null : report.get("Description");
        if (description == null || description.isJsonNull() || description.getAsString().trim().isEmpty()) {
            throw new BackendError(400, "Description is required");
        }
        bugReports.add(report);
        ex.json(Collections.singletonMap("Message", "Relato " + bugReports.size() + " recebido"));
    }

    /** The body of the custom page with that id, as HTML. */
    private void page(Exchange ex) throws IOException {
        for (JsonElement item : state.storePreference.getAsJsonArray("Configuration")) {
            if (!"customPages".equals(item.getAsJsonObject().get("Key").getAsString())) continue;
            for (JsonElement page : item.getAsJsonObject().getAsJsonArray("Value")) {
                if (page.getAsJsonObject().get("Id").getAsString().equals(ex.param("id"))) {
                    ex.bytes(200, "text/html; charset=utf-8", page.getAsJsonObject().get("Body").getAsString().getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
        }
        throw new BackendError(404, "No page " + ex.param("id"));
    }
}
