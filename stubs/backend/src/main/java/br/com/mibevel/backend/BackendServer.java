// Stand-in of the shop backend for tests and local runs: an HTTP server on 127.0.0.1 whose base
// URL (http://127.0.0.1:<port>) takes the place of the app's MIBEVEL_API.
package br.com.mibevel.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

public class BackendServer {
    public static final int DEFAULT_PORT = 8089;

    private final HttpServer server;
    private final ExecutorService executor;

    private final BackendState state;

    private BackendServer(HttpServer server, ExecutorService executor, BackendState state) {
        this.server = server;
        this.executor = executor;
        this.state = state;
    }

    /** Starts a server with fresh state from the seed data; port 0 takes a free port. */
    public static BackendServer start(int port) throws IOException {
        return start(port, data -> { });
    }

    /** Same, with the seed data changed first by the given consumer (tests seed other stores). */
    public static BackendServer start(int port, Consumer<JsonObject> seed) throws IOException {
        BackendState state = BackendState.load(seed);
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        Router router = new Router(state, gson);
        new StoreHandlers(state).register(router);
        new SessionHandlers(state).register(router);
        new FavoriteHandlers(state).register(router);
        new SellerWhiteLabelHandlers(state).register(router);
        new StoreLocationHandlers(state).register(router);
        new CatalogHandlers(state).register(router);
        new CartHandlers(state).register(router);
        new CheckoutHandlers(state).register(router);
        new ShoppingListHandlers(state).register(router);
        new AccountHandlers(state).register(router);
        new ContentHandlers(state).register(router);
        new ProductHandlers(state).register(router);
        new SubscriptionHandlers(state).register(router);
        new PaymentHandlers(state).register(router);

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "backend-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        server.createContext("/", router);
        server.setExecutor(executor);
        server.start();
        return new BackendServer(server, executor, state);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The last PIN sent to the e-mail, as the client reads it there; null when none is pending. */
    public String pinSentTo(String email) {
        return state.pins.get(email.toLowerCase());
    }

    /** The client of the e-mail as the stand-in holds it, as the store's staff see it; null when there is none. */
    public JsonObject client(String email) {
        return state.clients.get(email.toLowerCase());
    }

    /** The bank pays the digital payment of that copy-and-paste code, as the client does in the bank's app. */
    public void payDigital(String code) {
        state.digitalPayments.values().stream().filter(payment -> code.equals(payment.get("Code").getAsString()))
                .forEach(payment -> payment.addProperty("Paid", true));
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + backend.getPort());
    }
}
