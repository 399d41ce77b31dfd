// Stand-in of the shop backend for tests and local runs: the shopping lists, each client's (by the
// e-mail of its ClientToken, seeded from ShoppingLists) and the store's (StoreShoppingLists). A list
// keeps, per product, the SKU and quantity; it is answered with the catalogue's products (that SKU
// alone), the number of products and the total of those that can be bought.
package br.com.mibevel.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

class ShoppingListHandlers {
    private static final int PAGE_SIZE = 10;
    private final BackendState state;
    private final CatalogHandlers catalog;
    /** The lists of each client, by e-mail (lower case). */
    private final Map<String, List<JsonObject>> lists = new ConcurrentHashMap<>();

    ShoppingListHandlers(BackendState state) {
        this.state = state;
        this.catalog = new CatalogHandlers(state);
        if (state.data.has("ShoppingLists")) {
            state.data.getAsJsonObject("ShoppingLists").entrySet().forEach(e -> {
                List<JsonObject> own = new ArrayList<>();
                e.getValue().getAsJsonArray().forEach(list -> own.add(list.getAsJsonObject().deepCopy()));
                lists.put(e.getKey().toLowerCase(), own);
            });
        }
    }

    void register(Router router) {
        router.add("POST", "/shoppinglist/Getall", ex -> {
                  JsonObject body = body(ex);
                  ex.json(page(lists(body), body, ex));
              })
              .add("POST", "/shoppinglist/Detail", ex -> ex.json(view(list(body(ex)), ex)))
              .add("POST", "/shoppinglist/Create", this::create)
              .add("POST", "/shoppinglist/Delete", this::delete)
              .add("POST", "/shoppinglist/UpdateProduct", ex -> change(ex, false))
              .add("POST", "/shoppinglist/RemoveProduct", ex -> change(ex, true))
              .add("POST", "/shoppinglist/AddProduct", this::addProduct)
              .add("POST", "/shoppinglist/store/Getall", ex -> ex.json(page(storeLists(), body(ex), ex)))
              .add("POST", "/shoppinglist/store/Detail", ex -> ex.json(view(find(storeLists(), CartHandlers.string(body(ex), "Id")), ex)));
    }

    /** A new list of the client, named by the body, with the body's products (a copy of another). */
    private void create(Exchange ex) throws IOException {
        JsonObject body = body(ex);
        List<JsonObject> own = lists(body);
        String name = CartHandlers.string(body, "Name");
        if (name == null || name.trim().isEmpty()) throw new BackendError(400, "A lista precisa de um nome");
        JsonObject list = new JsonObject();
        list.addProperty("Id", UUID.randomUUID().toString());
        list.addProperty("Name", name.trim());
        list.add("Products", new JsonArray());
        add(list, body.getAsJsonArray("Products"));
        own.add(list);
        ex.json(view(list, ex));
    }

    private void delete(Exchange ex) throws IOException {
        JsonObject body = body(ex);
        List<JsonObject> own = lists(body);
        own.remove(find(own, CartHandlers.string(body, "Id")));
        body.addProperty("Page", 0);
        ex.json(page(own, body, ex));
    }

    /** Sets the quantity of each product of the body in the list, or takes it out (remove). */
    private void change(Exchange ex, boolean remove) throws IOException {
        JsonObject body = body(ex);
        JsonObject list = list(body);
        for (JsonElement element : body.has("Products") ? body.getAsJsonArray("Products") : new JsonArray()) {
            JsonObject entry = entry(list, realId(element.getAsJsonObject()));
            if (entry == null) continue;
            int quantity = element.getAsJsonObject().get("Quantity").getAsInt();
            if (remove || quantity <= 0) {
                list.getAsJsonArray("Products").remove(entry);
            } else {
                entry.addProperty("Quantity", quantity);
            }
        }
        ex.json(view(list, ex));
    }

    /** Adds the body's products to the list of its Id; answers all the client's lists. */
    private void addProduct(Exchange ex) throws IOException {
        JsonObject body = body(ex);
        add(list(body), body.getAsJsonArray("Products"));
        JsonArray all = new JsonArray();
        lists(body).forEach(list -> all.add(view(list, ex)));
        ex.json(all);
    }

    /** Each product with the SKU it carries (its first available one), its quantity added to the list's. */
    private void add(JsonObject list, JsonArray products) {
        for (JsonElement element : products == null ? new JsonArray() : products) {
            JsonObject product = element.getAsJsonObject();
            JsonObject entry = entry(list, realId(product));
            int quantity = Math.max(1, product.has("Quantity") ? product.get("Quantity").getAsInt() : 1);
            if (entry != null) {
                entry.addProperty("Quantity", entry.get("Quantity").getAsInt() + quantity);
                continue;
            }
            JsonObject sku = null;
            for (JsonElement candidate : product.has("Skus") ? product.getAsJsonArray("Skus") : new JsonArray()) {
                if (sku == null || !sku.get("Available").getAsBoolean()) sku = candidate.getAsJsonObject();
            }
            if (sku == null) sku = catalog.product(realId(product)).getAsJsonArray("Skus").get(0).getAsJsonObject();
            entry = new JsonObject();
            entry.addProperty("RealId", realId(product));
            entry.add("SkuId", sku.get("Id"));
            entry.addProperty("Quantity", quantity);
            list.getAsJsonArray("Products").add(entry);
        }
    }

    /** The list with the catalogue's products, their quantities, and the total of those in stock. */
    private JsonObject view(JsonObject list, Exchange ex) {
        JsonObject view = list.deepCopy();
        JsonArray products = new JsonArray();
        double total = 0;
        for (JsonElement element : list.getAsJsonArray("Products")) {
            JsonObject entry = element.getAsJsonObject();
            JsonObject product = CatalogHandlers.withImageHost(catalog.product(entry.get("RealId").getAsString()), ex);
            JsonArray skus = new JsonArray();
            for (JsonElement sku : product.getAsJsonArray("Skus")) {
                if (sku.getAsJsonObject().get("Id").equals(entry.get("SkuId"))) skus.add(sku);
            }
            JsonObject sku = skus.get(0).getAsJsonObject();
            JsonObject seller = sku.getAsJsonArray("Sellers").get(0).getAsJsonObject();
            boolean available = sku.get("Available").getAsBoolean() && seller.get("Quantity").getAsInt() > 0;
            product.add("Skus", skus);
            product.add("Quantity", entry.get("Quantity"));
            product.addProperty("Availability", available);
            if (available) total += seller.get("Price").getAsDouble() * entry.get("Quantity").getAsInt();
            products.add(product);
        }
        view.add("Products", products);
        view.addProperty("Quantity", products.size());
        view.addProperty("Total", Math.round(total * 100) / 100.0);
        return view;
    }

    /** The page (from 0) of the body, ten lists a page. */
    private JsonObject page(List<JsonObject> all, JsonObject body, Exchange ex) {
        int page = body.has("Page") ? body.get("Page").getAsInt() : 0;
        JsonArray result = new JsonArray();
        for (int i = page * PAGE_SIZE; i < Math.min(all.size(), (page + 1) * PAGE_SIZE); i++) {
            result.add(view(all.get(i), ex));
        }
        JsonObject reply = new JsonObject();
        reply.add("Result", result);
        reply.addProperty("CurrentPage", page);
        reply.addProperty("TotalPages", (all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        return reply;
    }

    /** The lists of the body's client; a ClientToken of no client is refused. */
    private List<JsonObject> lists(JsonObject body) {
        String token = CartHandlers.string(body, "ClientToken");
        String email = token == null ? null : state.tokens.get(token);
        if (email == null) throw new BackendError(401, "Entre na sua conta para ver suas listas");
        return lists.computeIfAbsent(email.toLowerCase(), k -> new ArrayList<>());
    }

    private JsonObject list(JsonObject body) {
        return find(lists(body), CartHandlers.string(body, "Id"));
    }

    private List<JsonObject> storeLists() {
        List<JsonObject> store = new ArrayList<>();
        if (state.data.has("StoreShoppingLists")) state.data.getAsJsonArray("StoreShoppingLists").forEach(list -> store.add(list.getAsJsonObject()));
        return store;
    }

    private static JsonObject find(List<JsonObject> lists, String id) {
        for (JsonObject list : lists) {
            if (list.get("Id").getAsString().equals(id)) return list;
        }
        throw new BackendError(404, "Lista " + id + " não encontrada");
    }

    private static JsonObject entry(JsonObject list, String realId) {
        for (JsonElement entry : list.getAsJsonArray("Products")) {
            if (entry.getAsJsonObject().get("RealId").getAsString().equals(realId)) return entry.getAsJsonObject();
        }
        return null;
    }

    private static String realId(JsonObject product) {
        return CartHandlers.string(product, product.has("RealId") ? "RealId" : "Id");
    }

    private static JsonObject body(Exchange ex) throws IOException {
        JsonObject body = ex.body(JsonObject.class);
        if (body == null) throw new BackendError(400, "A body is required");
        return body;
    }
}
