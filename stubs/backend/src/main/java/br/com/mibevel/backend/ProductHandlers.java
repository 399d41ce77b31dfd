// Stand-in of the shop backend for tests and local runs: the product page's data, computed from
// the seeded catalogue (Products with their Ratings and KitItems) and from FixedPrices and
// ProductGifts; the events the app sets; and SizeBay's size chart and virtual fitting pages for the
// products with a size variation.
package br.com.mibevel.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

class ProductHandlers {
    static final String SIZE_VARIATION = "Tamanho";

    private final BackendState state;
    private final CatalogHandlers catalog;

    ProductHandlers(BackendState state) {
        this.state = state;
        this.catalog = new CatalogHandlers(state);
    }

    void register(Router router) {
        router.add("GET", "/product/{id}", ex -> ex.json(CatalogHandlers.withImageHost(catalog.product(ex.param("id")), ex)))
              .add("GET", "/product/id/{id}", ex -> ex.json(CatalogHandlers.withImageHost(catalog.product(ex.param("id")), ex)))
              .add("GET", "/product/{id}/rating", this::rating)
              .add("GET", "/product/{id}/kit", this::kit)
              .add("GET", "/product/fixedprices/{skuId}", this::fixedPrices)
              .add("POST", "/product/gifts", this::gifts)
              .add("POST", "/product/related", this::related)
              .add("POST", "/storepreference/setevent", this::setEvent)
              .addOpen("GET", "/sizebay/products/{id}", this::sizeBay)
              .addOpen("GET", "/sizebay/chart/{id}", this::sizeBayPage)
              .addOpen("GET", "/sizebay/vfr/{id}", this::sizeBayPage);
    }

    /** The average and count of the product's ratings. */
    private void rating(Exchange ex) throws IOException {
        JsonObject product = catalog.product(ex.param("id"));
        JsonArray ratings = product.has("Ratings") ? product.getAsJsonArray("Ratings") : new JsonArray();
        double sum = 0;
        for (JsonElement rating : ratings) sum += rating.getAsJsonObject().get("Rating").getAsDouble();
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("Average", ratings.size() == 0 ? 0 : sum / ratings.size());
        reply.put("Count", ratings.size());
        ex.json(reply);
    }

    /** The products of a kit or look (its KitItems). */
    private void kit(Exchange ex) throws IOException {
        JsonObject product = catalog.product(ex.param("id"));
        JsonArray reply = new JsonArray();
        for (JsonElement id : product.has("KitItems") ? product.getAsJsonArray("KitItems") : new JsonArray()) {
            reply.add(CatalogHandlers.withImageHost(catalog.product(id.getAsString()), ex));
        }
        ex.json(reply);
    }

    /** The quantity prices of the SKU, ended ones included (the app drops those). */
    private void fixedPrices(Exchange ex) throws IOException {
        JsonObject prices = state.data.has("FixedPrices") ? state.data.getAsJsonObject("FixedPrices") : new JsonObject();
        ex.json(prices.has(ex.param("skuId")) ? prices.get(ex.param("skuId")) : new JsonArray());
    }

    /** The gifts that come with the SKU, their images on this server. */
    private void gifts(Exchange ex) throws IOException {
        JsonObject request = ex.body(JsonObject.class);
        if (request == null || !request.has("SkuId")) throw new BackendError(400, "SkuId is required");
        JsonArray reply = new JsonArray();
        for (JsonElement gift : state.data.has("ProductGifts") ? state.data.getAsJsonArray("ProductGifts") : new JsonArray()) {
            if (gift.getAsJsonObject().getAsJsonArray("SkuIds").contains(request.get("SkuId"))) {
                JsonObject copy = gift.getAsJsonObject().deepCopy();
                copy.remove("SkuIds");
                copy.addProperty("Image", "http://" + ex.header("Host") + copy.get("Image").getAsString());
                reply.add(copy);
            }
        }
        ex.json(reply);
    }

    /** The other products of the product's category. */
    private void related(Exchange ex) throws IOException {
        JsonObject request = ex.body(JsonObject.class);
        if (request == null || !request.has("ProductId")) throw new BackendError(400, "ProductId is required");
        JsonObject product = catalog.product(request.get("ProductId").getAsString());
        JsonArray reply = new JsonArray();
        for (JsonElement element : state.data.getAsJsonArray("Products")) {
            JsonObject other = element.getAsJsonObject();
            if (other != product && other.get("Category").equals(product.get("Category"))) {
                reply.add(CatalogHandlers.withImageHost(other, ex));
            }
        }
        ex.json(reply);
    }

    /** Counts the event (Name) of the item (Value); answers the count so far. */
    private void setEvent(Exchange ex) throws IOException {
        JsonObject event = ex.body(JsonObject.class);
        if (event == null || !event.has("Name") || !event.has("Value")) throw new BackendError(400, "Name and Value are required");
        ex.json(state.events.merge(event.get("Name").getAsString() + ":" + event.get("Value").getAsString(), 1, Integer::sum));
    }

    /** The size chart and virtual fitting of a product that comes in sizes. */
    private void sizeBay(Exchange ex) throws IOException {
        String id = ex.param("id");
        sizes(catalog.product(id));
        String base = "http://" + ex.header("Host") + "/sizebay/";
        Map<String, String> reply = new LinkedHashMap<>();
        reply.put("SizechartURL", base + "chart/" + id);
        reply.put("VirtualFittingURL", base + "vfr/" + id);
        ex.json(reply);
    }

    /** A page listing the product's sizes. */
    private void sizeBayPage(Exchange ex) throws IOException {
        JsonObject product = catalog.product(ex.param("id"));
        StringBuilder page = new StringBuilder("<html><body><h2>").append(product.get("Name").getAsString()).append("</h2><ul>");
        for (JsonElement size : sizes(product)) page.append("<li>").append(size.getAsString()).append("</li>");
        ex.bytes(200, "text/html; charset=utf-8", page.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JsonArray sizes(JsonObject product) {
        JsonElement sizes = product.getAsJsonObject("Specifications").get(SIZE_VARIATION);
        if (sizes == null) throw new BackendError(404, "Product " + product.get("RealId").getAsString() + " has no sizes");
        return sizes.getAsJsonArray();
    }
}
