// Stand-in of the shop backend for tests and local runs: the bug reports the app sends, the store's
// custom pages (customPages of the store configuration) as web pages, and the pages of its albums.
package br.com.mibevel.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class ContentHandlers {
    private static final int ALBUM_PAGE_SIZE = 4;
    private final BackendState state;
    private final List<JsonObject> bugReports = Collections.synchronizedList(new ArrayList<>());

    ContentHandlers(BackendState state) {
        this.state = state;
    }

    void register(Router router) {
        router.add("POST", "/bugreport", this::bugReport)
              .add("POST", "/album/photos", this::albumPhotos)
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

    /** One result page of the pages of the album of the body's Id (Page from 1); paths name this server. */
    private void albumPhotos(Exchange ex) throws IOException {
        JsonObject body = ex.body(JsonObject.class);
        int page = Math.max(1, body.get("Page").getAsInt());
        for (JsonElement album : state.data.getAsJsonArray("Albums")) {
            if (!album.getAsJsonObject().get("Id").getAsString().equals(body.get("Id").getAsString())) continue;
            JsonArray pages = album.getAsJsonObject().getAsJsonArray("Pages");
            JsonArray result = new JsonArray();
            for (int i = (page - 1) * ALBUM_PAGE_SIZE; i < Math.min(pages.size(), page * ALBUM_PAGE_SIZE); i++) {
                JsonObject item = pages.get(i).getAsJsonObject().deepCopy();
                for (String key : new String[]{"Url", "Html"}) {
                    if (item.has(key)) item.addProperty(key, "http://" + ex.header("Host") + item.get(key).getAsString());
                }
                result.add(item);
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("CurrentPage", page);
            reply.addProperty("TotalPages", (pages.size() + ALBUM_PAGE_SIZE - 1) / ALBUM_PAGE_SIZE);
            reply.addProperty("TotalItems", pages.size());
            reply.add("Result", result);
            ex.json(reply);
            return;
        }
        throw new BackendError(404, "No album " + body.get("Id"));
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
