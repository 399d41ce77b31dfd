// Stand-in of the shop backend for tests and local runs: one request and its reply.
package br.com.mibevel.backend;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Exchange {
    final HttpExchange http;
    final Map<String, String> params = new HashMap<>();
    private final Gson gson;
    private Map<String, String> query;

    Exchange(HttpExchange http, Gson gson) {
        this.http = http;
        this.gson = gson;
    }

    public String header(String name) {
        String value = http.getRequestHeaders().getFirst(name);
        return value == null || value.isEmpty() ? null : value;
    }

    /** A {name} segment of the route's path. */
    public String param(String name) {
        return params.get(name);
    }

    public String query(String name) {
        if (query == null) {
            query = new HashMap<>();
            String raw = http.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                }
            }
        }
        return query.get(name);
    }

    /** The JSON body as the given type; null when the body is empty or "null". */
    public <T> T body(Class<T> type) throws IOException {
        String text = new String(http.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            return gson.fromJson(text, type);
        } catch (JsonParseException e) {
            throw new BackendError(400, "Malformed JSON body: " + e.getMessage());
        }
    }

    public void json(Object reply) throws IOException {
        json(200, reply);
    }

    public void json(int status, Object reply) throws IOException {
        bytes(status, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    public void bytes(int status, String contentType, byte[] data) throws IOException {
        http.getResponseHeaders().set("Content-Type", contentType);
        http.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = http.getResponseBody()) {
            out.write(data);
        }
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }
}
