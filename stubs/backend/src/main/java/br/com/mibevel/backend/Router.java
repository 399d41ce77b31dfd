// Stand-in of the shop backend for tests and local runs: matches "METHOD /path/{param}" routes
// (case-insensitively, trailing slash ignored), checks the API key and turns failures into error replies.
package br.com.mibevel.backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Router implements HttpHandler {

    public interface Handler {
        void handle(Exchange ex) throws IOException;
    }

    private static class Route {
        final String method;
        final String[] segments;
        final boolean needsKey;
        final Handler handler;

        Route(String method, String path, boolean needsKey, Handler handler) {
            this.method = method;
            this.segments = split(path);
            this.needsKey = needsKey;
            this.handler = handler;
        }

        /** The {name} values of the path when it matches, else null. */
        Map<String, String> match(String[] path) {
            if (path.length != segments.length) return null;
            Map<String, String> params = new LinkedHashMap<>();
            for (int i = 0; i < path.length; i++) {
                if (segments[i].startsWith("{")) {
                    params.put(segments[i].substring(1, segments[i].length() - 1), path[i]);
                } else if (!segments[i].equalsIgnoreCase(path[i])) {
                    return null;
                }
            }
            return params;
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private final BackendState state;
    private final Gson gson;

    Router(BackendState state, Gson gson) {
        this.state = state;
        this.gson = gson;
    }

    /** A route of the shop API: the caller must send the store's x-api-key. */
    public Router add(String method, String path, Handler handler) {
        routes.add(new Route(method, path, true, handler));
        return this;
    }

    /** A route standing in for an outside host (static files, SizeBay): no API key. */
    public Router addOpen(String method, String path, Handler handler) {
        routes.add(new Route(method, path, false, handler));
        return this;
    }

    @Override
    public void handle(HttpExchange http) throws IOException {
        Exchange ex = new Exchange(http, gson);
        String method = http.getRequestMethod();
        String path = http.getRequestURI().getPath();
        try {
            String[] segments = split(path);
            for (Route route : routes) {
                Map<String, String> params = route.method.equals(method) ? route.match(segments) : null;
                if (params != null) {
                    if (route.needsKey && !state.apiKey.equals(ex.header("x-api-key"))) {
                        throw new BackendError(401, "Invalid or missing x-api-key");
                    }
                    ex.params.putAll(params);
                    route.handler.handle(ex);
                    return;
                }
            }
            throw new BackendError(404, "No route for " + method + " " + path);
        } catch (BackendError e) {
            error(ex, e.status, e.code, e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            error(ex, 500, 500, e.toString());
        } finally {
            http.close();
        }
    }

    private void error(Exchange ex, int status, int code, String message) throws IOException {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("Code", code);
        body.put("Message", message);
        ex.json(status, body);
    }

    private static String[] split(String path) {
        String trimmed = path.replaceAll("^/+|/+$", "");
        return trimmed.isEmpty() ? new String[0] : trimmed.split("/+");
    }
}
