// Stand-in of the shop backend for tests and local runs: the catalogue seeded in backend-data.json
// (Categories, Products with their SKUs, sellers, specifications and ratings), searched by text,
// EAN, category path, collection and facets, sorted and paged; the searches made, counted, give the
// popular and top searches and the suggestions; plus the notices of SKUs back in stock, and a plain
// image per product.
package br.com.mibevel.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

class CatalogHandlers {
    static final int DEFAULT_PAGE_SIZE = 10;
    static final int RATINGS_PAGE_SIZE = 5;

    private final BackendState state;

    CatalogHandlers(BackendState state) {
        this.state = state;
    }

    void register(Router router) {
        router.add("GET", "/storepreference/categorytree", this::categoryTree)
              .add("POST", "/search", this::search)
              .add("POST", "/search/facets", this::facets)
              .add("GET", "/search/popular", ex -> ex.json(mostSearched(10)))
              .add("GET", "/search/top", ex -> ex.json(Map.of("Terms", mostSearched(5))))
              .add("POST", "/product/ratings", this::ratings)
              .add("POST", "/product/notifyme", this::notifyMe)
              .addOpen("GET", "/images/{name}", this::image);
    }

    /** The seeded tree; each category opens its children, or the search of its path (type 1). */
    private void categoryTree(Exchange ex) throws IOException {
        ex.json(Map.of("Categories", categories(state.data.getAsJsonArray("Categories"), "")));
    }

    private JsonArray categories(JsonArray seed, String parentPath) {
        JsonArray reply = new JsonArray();
        for (JsonElement element : seed) {
            JsonObject category = element.getAsJsonObject().deepCopy();
            String path = parentPath + "/" + category.remove("Slug").getAsString();
            if (category.has("SubCategories")) {
                category.add("SubCategories", categories(category.getAsJsonArray("SubCategories"), path));
            }
            JsonObject criteria = new JsonObject();
            criteria.addProperty("ApiQuery", path + "?map=" + "c,".repeat(path.split("/").length - 2) + "c");
            criteria.addProperty("SearchApi", "base");
            JsonObject redirect = new JsonObject();
            redirect.addProperty("Type", 1);
            redirect.addProperty("Title", category.get("Name").getAsString());
            redirect.add("SearchCriteria", criteria);
            category.add("Redirect", redirect);
            reply.add(category);
        }
        return reply;
    }

    private void search(Exchange ex) throws IOException {
        JsonObject criteria = criteria(ex);
        List<JsonObject> found = find(criteria, true);
        sort(found, string(criteria, "OrderBy"));
        boolean autoComplete = criteria.has("AutoComplete") && !criteria.get("AutoComplete").isJsonNull()
                && criteria.get("AutoComplete").getAsBoolean();
        String query = string(criteria, "Query");
        if (query != null && !query.isBlank() && !autoComplete) {
            state.searchCounts.merge(normalize(query.trim()), 1, Integer::sum);
        }

        int size = Math.min(number(criteria, "Size", DEFAULT_PAGE_SIZE), 50);
        int page = Math.max(number(criteria, "Page", 1), 1);
        JsonArray products = new JsonArray();
        found.stream().skip((long) (page - 1) * size).limit(size).forEach(p -> products.add(withImageHost(p, ex)));

        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("Products", products);
        reply.put("Terms", autoComplete ? terms(query, size) : List.of());
        reply.put("Total", found.size());
        ex.json(reply);
    }

    /** The facets of the products the criteria find, chosen items left aside; those sent come back checked. */
    private void facets(Exchange ex) throws IOException {
        JsonObject criteria = criteria(ex);
        Map<String, Set<String>> checked = chosen(criteria);
        Map<String, Set<String>> facets = new LinkedHashMap<>();
        for (JsonObject product : find(criteria, false)) {
            facetValues(product).forEach((name, values) -> facets.computeIfAbsent(name, k -> new TreeSet<>()).addAll(values));
        }
        List<Map<String, Object>> reply = new ArrayList<>();
        facets.forEach((name, values) -> {
            List<Map<String, Object>> items = new ArrayList<>();
            for (String value : values) {
                items.add(Map.of("Name", value, "Value", name + "=" + value,
                        "Checked", checked.getOrDefault(name, Set.of()).contains(value)));
            }
            reply.add(Map.of("Name", name, "FacetItems", items));
        });
        ex.json(reply);
    }

    private void ratings(Exchange ex) throws IOException {
        JsonObject request = criteria(ex);
        JsonObject product = product(string(request, "Id"));
        int page = Math.max(number(request, "Page", 0), 0);
        JsonArray ratings = product.has("Ratings") ? product.getAsJsonArray("Ratings") : new JsonArray();
        JsonArray reply = new JsonArray();
        for (int i = page * RATINGS_PAGE_SIZE; i < Math.min(ratings.size(), (page + 1) * RATINGS_PAGE_SIZE); i++) {
            reply.add(ratings.get(i));
        }
        ex.json(reply);
    }

    private void notifyMe(Exchange ex) throws IOException {
        JsonObject request = criteria(ex);
        String email = string(request, "Email");
        String skuId = string(request, "SkuId");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new BackendError(400, "A valid Email is required");
        if (sku(skuId) == null) throw new BackendError(404, "No SKU " + skuId);
        boolean added = state.notices(skuId).add(email.toLowerCase(Locale.ROOT));
        ex.json(Map.of("Success", true, "Message", added ? "You will be told when it is back" : "Already registered"));
    }

    /** A solid square in a colour made from the name, standing in for the product's photo. */
    private void image(Exchange ex) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((ex.param("name").hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) image.setRGB(x, y, color.getRGB());
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        ex.bytes(200, "image/png", png.toByteArray());
    }

    private JsonObject criteria(Exchange ex) throws IOException {
        JsonObject criteria = ex.body(JsonObject.class);
        return criteria == null ? new JsonObject() : criteria;
    }

    /** The products that match every part of the criteria, in catalogue order; facets only if asked. */
    private List<JsonObject> find(JsonObject criteria, boolean withFacets) {
        String query = string(criteria, "Query");
        String ean = string(criteria, "EAN");
        String apiQuery = string(criteria, "ApiQuery");
        JsonObject filter = criteria.has("Filter") && criteria.get("Filter").isJsonObject() ? criteria.getAsJsonObject("Filter") : null;
        String collection = filter == null ? null : string(filter, "Collection");
        Map<String, Set<String>> chosen = withFacets ? chosen(criteria) : Map.of();

        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : state.data.getAsJsonArray("Products")) {
            JsonObject product = element.getAsJsonObject();
            if (query != null && !matchesText(product, query)) continue;
            if (ean != null && skus(product).stream().noneMatch(sku -> ean.equals(string(sku, "Ean")))) continue;
            if (apiQuery != null && !matchesApiQuery(product, apiQuery)) continue;
            if (collection != null && !inCollection(product, collection)) continue;
            Map<String, Set<String>> values = facetValues(product);
            if (chosen.entrySet().stream().anyMatch(facet -> values.getOrDefault(facet.getKey(), Set.of()).stream()
                    .noneMatch(facet.getValue()::contains))) continue;
            found.add(product);
        }
        return found;
    }

    /** The chosen facet items ("Marca=Vale Sul") by facet: any item of a facet will do, every facet must be met. */
    private static Map<String, Set<String>> chosen(JsonObject criteria) {
        Map<String, Set<String>> chosen = new LinkedHashMap<>();
        if (criteria.has("FacetItems") && criteria.get("FacetItems").isJsonArray()) {
            for (JsonElement item : criteria.getAsJsonArray("FacetItems")) {
                String value = string(item.getAsJsonObject(), "Value");
                if (value == null || !value.contains("=")) throw new BackendError(400, "Unknown facet item " + item);
                int eq = value.indexOf('=');
                chosen.computeIfAbsent(value.substring(0, eq), k -> new LinkedHashSet<>()).add(value.substring(eq + 1));
            }
        }
        return chosen;
    }

    /** "Categoria", "Marca" and each specification, with the product's values. */
    private static Map<String, Set<String>> facetValues(JsonObject product) {
        Map<String, Set<String>> values = new LinkedHashMap<>();
        values.put("Categoria", Set.of(product.get("Category").getAsString()));
        values.put("Marca", Set.of(product.get("Brand").getAsString()));
        if (product.has("Specifications")) {
            for (Map.Entry<String, JsonElement> spec : product.getAsJsonObject("Specifications").entrySet()) {
                Set<String> specValues = new LinkedHashSet<>();
                spec.getValue().getAsJsonArray().forEach(value -> specValues.add(value.getAsString()));
                values.put(spec.getKey(), specValues);
            }
        }
        return values;
    }

    private static boolean matchesText(JsonObject product, String query) {
        String text = normalize(product.get("Name").getAsString() + " " + product.get("Brand").getAsString()
                + " " + product.get("Category").getAsString());
        for (String word : normalize(query).split("\\s+")) {
            if (!text.contains(word)) return false;
        }
        return true;
    }

    /** "/bebidas/cervejas?map=c,c": c a category of the path, b a brand, productClusterIds a collection. */
    private static boolean matchesApiQuery(JsonObject product, String apiQuery) {
        String[] parts = apiQuery.split("\\?", 2);
        String[] segments = parts[0].replaceAll("^/+|/+$", "").split("/+");
        String[] map = new String[0];
        for (String pair : parts.length > 1 ? parts[1].split("&") : new String[0]) {
            if (pair.startsWith("map=")) map = pair.substring(4).split(",");
        }
        String[] categoryPath = product.get("CategoryPath").getAsString().split("/");
        int depth = 0;
        for (int i = 0; i < segments.length; i++) {
            String code = i < map.length ? map[i] : "c";
            String segment = normalize(segments[i]);
            switch (code) {
                case "c":
                    if (depth >= categoryPath.length || !categoryPath[depth++].equals(segment)) return false;
                    break;
                case "b":
                    if (!normalize(product.get("Brand").getAsString()).replace(' ', '-').equals(segment)) return false;
                    break;
                case "productClusterIds":
                    if (!inCollection(product, segments[i])) return false;
                    break;
                default:
                    throw new BackendError(400, "Unknown map " + code + " in ApiQuery " + apiQuery);
            }
        }
        return true;
    }

    private static boolean inCollection(JsonObject product, String id) {
        if (!product.has("Collection")) return false;
        for (JsonElement item : product.getAsJsonArray("Collection")) {
            if (id.equals(string(item.getAsJsonObject(), "Id"))) return true;
        }
        return false;
    }

    private static void sort(List<JsonObject> products, String orderBy) {
        if (orderBy == null || orderBy.isEmpty()) return;
        Comparator<JsonObject> byPrice = Comparator.comparingDouble(CatalogHandlers::lowestPrice);
        Comparator<JsonObject> byName = Comparator.comparing(p -> normalize(p.get("Name").getAsString()));
        switch (orderBy) {
            case "OrderByPriceASC": products.sort(byPrice); break;
            case "OrderByPriceDESC": products.sort(byPrice.reversed()); break;
            case "OrderByNameASC": products.sort(byName); break;
            case "OrderByNameDESC": products.sort(byName.reversed()); break;
            default: throw new BackendError(400, "Unknown OrderBy " + orderBy);
        }
    }

    /** The lowest price among the sellers of the product's available SKUs. */
    private static double lowestPrice(JsonObject product) {
        double lowest = Double.MAX_VALUE;
        for (JsonObject sku : skus(product)) {
            if (!sku.get("Available").getAsBoolean()) continue;
            for (JsonElement seller : sku.getAsJsonArray("Sellers")) {
                lowest = Math.min(lowest, seller.getAsJsonObject().get("Price").getAsDouble());
            }
        }
        return lowest;
    }

    /** The queries searched before that hold the typed text, most searched first, as suggestions. */
    private List<String> terms(String query, int size) {
        if (query == null) return List.of();
        return mostSearched(Integer.MAX_VALUE).stream().filter(term -> term.contains(normalize(query.trim())))
                .limit(size).collect(Collectors.toList());
    }

    private List<String> mostSearched(int count) {
        return state.searchCounts.entrySet().stream()
                .sorted(Map.Entry.<String, Integer>comparingByValue().reversed().thenComparing(Map.Entry.comparingByKey()))
                .limit(count).map(Map.Entry::getKey).collect(Collectors.toList());
    }

    JsonObject product(String id) {
        for (JsonElement element : state.data.getAsJsonArray("Products")) {
            JsonObject product = element.getAsJsonObject();
            if (product.get("Id").getAsString().equals(id) || product.get("RealId").getAsString().equals(id)) return product;
        }
        throw new BackendError(404, "No product " + id);
    }

    private JsonObject sku(String id) {
        for (JsonElement product : state.data.getAsJsonArray("Products")) {
            for (JsonObject sku : skus(product.getAsJsonObject())) {
                if (sku.get("Id").getAsString().equals(id)) return sku;
            }
        }
        return null;
    }

    private static List<JsonObject> skus(JsonObject product) {
        List<JsonObject> skus = new ArrayList<>();
        product.getAsJsonArray("Skus").forEach(sku -> skus.add(sku.getAsJsonObject()));
        return skus;
    }

    /** A copy of the product whose image paths name this server, as the client reached it. */
    static JsonObject withImageHost(JsonObject product, Exchange ex) {
        JsonObject copy = product.deepCopy();
        String base = "http://" + ex.header("Host");
        List<JsonArray> images = new ArrayList<>();
        images.add(copy.getAsJsonArray("Images"));
        skus(copy).forEach(sku -> images.add(sku.getAsJsonArray("Images")));
        for (JsonArray list : images) {
            for (JsonElement image : list == null ? new JsonArray() : list) {
                JsonObject object = image.getAsJsonObject();
                object.addProperty("ImageUrl", base + object.get("ImageUrl").getAsString());
            }
        }
        return copy;
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static int number(JsonObject object, String key, int fallback) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? fallback : value.getAsInt();
    }

    /** Lower case without accents, for comparing what is typed with the catalogue. */
    static String normalize(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }
}
