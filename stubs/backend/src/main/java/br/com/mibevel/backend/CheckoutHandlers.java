// Stand-in of the shop backend for tests and local runs: the checkout of the carts (CartHandlers'),
// with the rules of backend-data.json's Checkout: the buyer's terms, the address and the freights
// computed for it per seller (delivery by rule and item count, scheduled windows, pick-up at the
// stores for the sellers that allow it), the payment the cart holds, the order placed (its cards
// decrypted with the app's secret key), and the web checkout page.
package br.com.mibevel.backend;

import static br.com.mibevel.backend.CartHandlers.string;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class CheckoutHandlers {
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final Pattern MASKED = Pattern.compile("^(.*[#*].*){9,}$");
    private static final int BANK_SLIP = 2;
    private static final int CREDIT_CARD = 1;

    private final BackendState state;
    private final JsonObject rules;
    private final CatalogHandlers catalog;
    private final PaymentHandlers payments;
    private final AtomicInteger orders = new AtomicInteger(100000);

    CheckoutHandlers(BackendState state) {
        this.state = state;
        this.rules = state.data.getAsJsonObject("Checkout");
        this.catalog = new CatalogHandlers(state);
        this.payments = new PaymentHandlers(state);
    }

    void register(Router router) {
        router.add("POST", "/cart/savecheckoutterms", this::saveTerms)
              .add("POST", "/cart/address/add", this::address)
              .add("POST", "/cart/multfreight/add", this::freights)
              .add("POST", "/cart/freight/add", this::freight)
              .add("POST", "/cart/placeorder", this::placeOrder)
              .add("GET", "/cart/webview", this::webview)
              .addOpen("GET", "/checkout/webview", this::page);
    }

    /** The buyer's data and choices go with the cart; a store whose CheckoutTerms has "terms" needs them accepted. */
    private void saveTerms(Exchange ex) throws IOException {
        JsonObject terms = body(ex);
        JsonElement config = state.configuration("CheckoutTerms");
        if (config != null && config.toString().contains("\"terms\"") && !"True".equals(string(terms, "Terms"))) {
            throw new BackendError(400, "Aceite os termos de uso para continuar");
        }
        JsonObject cart = sessionCart(ex);
        synchronized (cart) {
            cart.add("Buyer", terms);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("Success", true);
        reply.addProperty("Message", "Dados de " + string(terms, "FirstName") + " salvos");
        ex.json(reply);
    }

    /**
     * The client's address chosen for the session's cart, which gets its freights and, if it has none, the store's first payment.
     * A postal code alone (the cart's freight estimate, logged in or not) gets each line the cheapest of its deliveries.
     */
    private void address(Exchange ex) throws IOException {
        JsonObject address = body(ex);
        JsonObject cart = sessionCart(ex);
        synchronized (cart) {
            JsonObject shipping = cart.getAsJsonObject("Shipping");
            String id = string(address, "AddressId");
            if (id == null && !address.has("Street")) {
                shipping.add("SelectedAddress", address);
                ship(cart);
                for (JsonElement line : cart.getAsJsonArray("Items")) {
                    JsonObject cheapest = null;
                    for (JsonElement freight : shipping.getAsJsonArray("AllFreights")) {
                        if (line.getAsJsonObject().getAsJsonArray("FreightIds").contains(freight.getAsJsonObject().get("Id")) && freight.getAsJsonObject().get("Type").getAsInt() != 2
                                && (cheapest == null || freight.getAsJsonObject().get("Price").getAsDouble() < cheapest.get("Price").getAsDouble())) cheapest = freight.getAsJsonObject();
                    }
                    if (cheapest != null && !line.getAsJsonObject().has("SelectedFreightId")) select(cart, string(cheapest, "Id"), 0);
                }
                ex.json(ship(cart));
                return;
            }
            if (!cart.has("Client") || !cart.get("Logged").getAsBoolean()) throw new BackendError(401, "Entre na sua conta para escolher o endereço");
            if (id != null && !shipping.getAsJsonArray("AvailableAddresses").toString().contains("\"" + id + "\"")) {
                throw new BackendError(400, "Endereço " + id + " não é do cliente");
            }
            shipping.add("SelectedAddress", address);
            if (!cart.has("Payment")) {
                JsonObject method = rules.getAsJsonArray("PaymentMethods").get(0).getAsJsonObject();
                JsonObject payment = new JsonObject();
                payment.add("Type", method.get("Type"));
                JsonArray methods = new JsonArray();
                methods.add(method);
                payment.add("PaymentMethods", methods);
                payment.add("GiftCards", new JsonArray());
                cart.add("Payment", payment);
            }
            ex.json(ship(cart));
        }
    }

    /** Each freight given goes to the lines that can take it (its seller's); the other lines keep theirs. */
    private void freights(Exchange ex) throws IOException {
        JsonObject body = body(ex);
        JsonObject cart = state.carts.get(String.valueOf(string(body, "CartId")));
        if (cart == null) throw new BackendError(404, "Carrinho " + string(body, "CartId") + " não encontrado");
        synchronized (cart) {
            for (JsonElement id : body.getAsJsonArray("FreightIds")) select(cart, id.getAsString(), 0);
            ex.json(ship(cart));
        }
    }

    /** A freight with the delivery window chosen among its windows (by start). */
    private void freight(Exchange ex) throws IOException {
        JsonObject freight = body(ex);
        JsonObject cart = sessionCart(ex);
        synchronized (cart) {
            String start = freight.has("SelectedDeliveryWindows") ? string(freight.getAsJsonObject("SelectedDeliveryWindows"), "StartDate") : null;
            int window = 0;
            for (JsonElement known : cart.getAsJsonObject("Shipping").getAsJsonArray("AllFreights")) {
                if (!known.getAsJsonObject().get("Id").getAsString().equals(string(freight, "Id")) || !known.getAsJsonObject().has("AvailableDeliveryWindows")) continue;
                JsonArray windows = known.getAsJsonObject().getAsJsonArray("AvailableDeliveryWindows");
                for (int i = 0; i < windows.size(); i++) {
                    if (string(windows.get(i).getAsJsonObject(), "StartDate").equals(start)) window = i;
                }
            }
            select(cart, string(freight, "Id"), window);
            ex.json(ship(cart));
        }
    }

    private static void select(JsonObject cart, String freightId, int window) {
        boolean taken = false;
        for (JsonElement element : cart.getAsJsonArray("Items")) {
            JsonObject line = element.getAsJsonObject();
            if (line.has("FreightIds") && line.getAsJsonArray("FreightIds").toString().contains("\"" + freightId + "\"")) {
                line.addProperty("SelectedFreightId", freightId);
                line.addProperty("SelectedDeliveryWindowId", window);
                taken = true;
            }
        }
        if (!taken) throw new BackendError(400, "O frete " + freightId + " não atende este carrinho");
    }

    /**
     * The freights of each seller of the cart for its items: one by rule (its price plus the price
     * per item beyond the first, scheduled ones with a window 9h to 12h on the days given), and the
     * pick-up at each active store (one freight a store, for all the sellers that allow it). AllFreights holds them, each line's
     * FreightIds its seller's; AvailableFreights the chosen ones, whose prices make TotalShipping.
     */
    JsonObject ship(JsonObject cart) {
        Map<String, List<JsonObject>> sellers = new LinkedHashMap<>();
        for (JsonElement line : cart.getAsJsonArray("Items")) {
            sellers.computeIfAbsent(string(line.getAsJsonObject(), "SellerId"), k -> new ArrayList<>()).add(line.getAsJsonObject());
        }
        JsonArray all = new JsonArray();
        for (Map.Entry<String, List<JsonObject>> seller : sellers.entrySet()) {
            int quantity = 0;
            for (JsonObject line : seller.getValue()) quantity += line.get("Quantity").getAsInt();
            JsonArray ids = new JsonArray();
            for (JsonElement element : rules.getAsJsonArray("Freights")) {
                JsonObject rule = element.getAsJsonObject();
                double price = Math.round((rule.get("Price").getAsDouble() + rule.get("PricePerItem").getAsDouble() * (quantity - 1)) * 100) / 100.0;
                JsonObject freight = freight(seller.getKey() + "-" + string(rule, "Id"), string(rule, "Description"), 0, price);
                if (rule.has("WindowDays")) {
                    JsonArray windows = new JsonArray();
                    for (JsonElement days : rule.getAsJsonArray("WindowDays")) {
                        LocalDateTime day = LocalDate.now().plusDays(days.getAsInt()).atStartOfDay();
                        JsonObject window = new JsonObject();
                        window.addProperty("StartDate", day.plusHours(9).format(DATE));
                        window.addProperty("EndDate", day.plusHours(12).format(DATE));
                        window.addProperty("Price", price);
                        windows.add(window);
                    }
                    freight.add("AvailableDeliveryWindows", windows);
                    freight.addProperty("FinalShippingEstimateInMinutes", rule.getAsJsonArray("WindowDays").get(0).getAsInt() * 1440);
                } else {
                    freight.addProperty("FinalShippingEstimateInMinutes", rule.get("Days").getAsInt() * 1440);
                }
                all.add(freight);
                ids.add(freight.get("Id"));
            }
            if (rules.getAsJsonArray("PickupSellers").toString().contains("\"" + seller.getKey() + "\"")) {
                for (JsonElement element : state.data.getAsJsonArray("StoreLocations")) {
                    JsonObject store = element.getAsJsonObject();
                    if (!store.get("Active").getAsBoolean()) continue;
                    JsonObject freight = freight("pickup-" + string(store, "Id"), "Retirar em " + string(store, "Name"), 2, 0);
                    freight.addProperty("PickupPointId", string(store, "Id"));
                    freight.addProperty("FinalShippingEstimateInMinutes", rules.get("PickupDays").getAsInt() * 1440);
                    if (!all.contains(freight)) all.add(freight);
                    ids.add(freight.get("Id"));
                }
            }
            for (JsonObject line : seller.getValue()) {
                line.add("FreightIds", ids);
                if (line.has("SelectedFreightId") && !ids.contains(line.get("SelectedFreightId"))) line.remove("SelectedFreightId");
            }
        }
        JsonArray chosen = new JsonArray();
        double shipping = 0;
        for (JsonElement element : cart.getAsJsonArray("Items")) {
            JsonObject line = element.getAsJsonObject();
            for (JsonElement freight : all) {
                JsonObject f = freight.getAsJsonObject();
                if (!f.get("Id").equals(line.get("SelectedFreightId")) || chosen.contains(f)) continue;
                if (f.has("AvailableDeliveryWindows")) {
                    JsonArray windows = f.getAsJsonArray("AvailableDeliveryWindows");
                    f.add("SelectedDeliveryWindows", windows.get(Math.min(line.get("SelectedDeliveryWindowId").getAsInt(), windows.size() - 1)));
                }
                chosen.add(f);
                shipping += f.get("Price").getAsDouble();
            }
        }
        JsonObject dispatch = cart.getAsJsonObject("Shipping");
        dispatch.add("AllFreights", all);
        dispatch.add("AvailableFreights", chosen);
        double discount = cart.has("Discount") ? cart.get("Discount").getAsDouble() : 0;
        cart.addProperty("TotalShipping", shipping);
        cart.addProperty("Total", cart.get("TotalOfProducts").getAsDouble() - discount + shipping);
        if (cart.has("Payment")) payments.offer(cart);
        return cart;
    }

    private static JsonObject freight(String id, String description, int type, double price) {
        JsonObject freight = new JsonObject();
        freight.addProperty("Id", id);
        freight.addProperty("Description", description);
        freight.addProperty("Type", type);
        freight.addProperty("Price", price);
        return freight;
    }

    /**
     * The cart becomes an order when its client is in, each line has its freight and stock, and
     * the payment holds: a card's number decrypted is a valid one or a saved card's masked number
     * (which may also go as it is); a bank slip needs a scheduled delivery BankSlipMinDays away at least (else
     * Code 304). A line out of stock fails the order with the cart and its message.
     */
    private void placeOrder(Exchange ex) throws IOException {
        JsonObject order = body(ex);
        JsonObject cart = state.carts.get(String.valueOf(string(order, "CartId")));
        if (cart == null) throw new BackendError(404, "Carrinho " + string(order, "CartId") + " não encontrado");
        JsonElement recaptcha = state.configuration("recaptcha");
        if (recaptcha != null && recaptcha.getAsJsonObject().get("active").getAsBoolean()
                && !String.valueOf(string(order, "RecaptchaToken")).startsWith(rules.get("RecaptchaSiteKey").getAsString() + ".custom_checkout.")) {
            throw new BackendError(400, "reCAPTCHA inválido");
        }
        synchronized (cart) {
            if (!cart.has("Client") || !cart.get("Logged").getAsBoolean()) throw new BackendError(401, "Entre na sua conta para finalizar o pedido");
            if (cart.getAsJsonArray("Items").isEmpty()) throw new BackendError(400, "O carrinho está vazio");
            for (JsonElement element : cart.getAsJsonArray("Items")) {
                JsonObject line = element.getAsJsonObject();
                if (!line.has("SelectedFreightId")) throw new BackendError(400, "Escolha a entrega de " + string(line, "Name"));
                int stock = stock(line);
                if (line.get("Quantity").getAsInt() > stock) {
                    JsonObject failed = new JsonObject();
                    JsonObject reply = cart.deepCopy();
                    JsonObject message = new JsonObject();
                    message.addProperty("Message", "Só há " + stock + " unidades de " + string(line, "Name"));
                    reply.getAsJsonArray("Messages").add(message);
                    failed.addProperty("Status", "Fail");
                    failed.add("Cart", reply);
                    ex.json(failed);
                    return;
                }
            }
            JsonArray methods = cart.has("Payment") ? cart.getAsJsonObject("Payment").getAsJsonArray("PaymentMethods") : null;
            if (methods == null || methods.isEmpty()) throw new BackendError(400, "Escolha a forma de pagamento");
            int type = methods.get(0).getAsJsonObject().get("Type").getAsInt();
            if (type == CREDIT_CARD || type == PaymentHandlers.TWO_CARDS) checkCards(order.getAsJsonArray("CreditCards"));
            if (type == PaymentHandlers.CUSTOMER_CREDIT) payments.charge(cart);
            if (type == BANK_SLIP) checkBankSlip(cart);
            JsonObject placed = new JsonObject();
            placed.addProperty("OrderId", String.valueOf(orders.incrementAndGet()));
            placed.addProperty("Status", "Success");
            placed.add("Total", cart.get("Total"));
            placed.add("Cart", cart.deepCopy());
            if (PaymentHandlers.DIGITAL.contains(type)) placed.add("PaymentAuthorizationAppCollection", payments.authorize(placed));
            state.carts.remove(string(cart, "Id"));
            ex.json(placed);
        }
    }

    private int stock(JsonObject line) {
        for (JsonElement sku : catalog.product(string(line, "RealId")).getAsJsonArray("Skus")) {
            if (!sku.getAsJsonObject().get("Id").equals(line.get("SkuId"))) continue;
            for (JsonElement seller : sku.getAsJsonObject().getAsJsonArray("Sellers")) {
                if (seller.getAsJsonObject().get("Id").equals(line.get("SellerId"))) return seller.getAsJsonObject().get("Quantity").getAsInt();
            }
        }
        return 0;
    }

    private void checkCards(JsonArray cards) {
        if (cards == null || cards.isEmpty()) throw new BackendError(400, "Informe o cartão de crédito");
        for (JsonElement element : cards) {
            JsonObject card = element.getAsJsonObject();
            String number = String.valueOf(string(card, "CardNumber"));
            if (!MASKED.matcher(number).matches()) number = decrypt(number, string(card, "InitializationVector"));
            if (!MASKED.matcher(number).matches() && !luhn(number)) throw new BackendError(400, "Cartão recusado: número inválido");
        }
    }

    private String decrypt(String text, String iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(rules.get("SecretKey").getAsString()), "AES"),
                    new IvParameterSpec(Base64.getMimeDecoder().decode(String.valueOf(iv))));
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new BackendError(400, "Dados do cartão ilegíveis");
        }
    }

    private static boolean luhn(String number) {
        String digits = number.replaceAll("[ .-]", "");
        if (!digits.matches("\\d{13,19}")) return false;
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int digit = digits.charAt(digits.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (digit * 2 > 9 ? digit * 2 - 9 : digit * 2) : digit;
        }
        return sum % 10 == 0;
    }

    private void checkBankSlip(JsonObject cart) {
        LocalDateTime due = LocalDate.now().plusDays(rules.get("BankSlipMinDays").getAsInt()).atStartOfDay();
        for (JsonElement freight : cart.getAsJsonObject("Shipping").getAsJsonArray("AvailableFreights")) {
            JsonObject window = freight.getAsJsonObject().getAsJsonObject("SelectedDeliveryWindows");
            if (window != null && LocalDateTime.parse(string(window, "StartDate"), DATE).isBefore(due)) {
                throw new BackendError(400, 304, "O boleto pode levar até " + rules.get("BankSlipMinDays").getAsInt()
                        + " dias para ser compensado, e a entrega agendada chega antes disso.");
            }
        }
    }

    /** Where the session's cart is paid on the web: the page, its cookie naming the cart, and the script the app runs on it. */
    private void webview(Exchange ex) throws IOException {
        JsonObject cart = sessionCart(ex);
        JsonObject reply = new JsonObject();
        reply.addProperty("Uri", "http://" + ex.header("Host") + "/checkout/webview");
        reply.addProperty("Script", "document.body.className = 'in-app';");
        JsonObject cookies = new JsonObject();
        cookies.add("checkout.cart", cart.get("Id"));
        reply.add("Cookies", cookies);
        ex.json(reply);
    }

    /** The web checkout of the cart that the cookie names: its lines and total, and a way back to the app. */
    private void page(Exchange ex) throws IOException {
        String cookie = String.valueOf(ex.header("Cookie"));
        JsonObject cart = null;
        for (String pair : cookie.split(";")) {
            String[] parts = pair.trim().split("=", 2);
            if (parts.length == 2 && parts[0].equals("checkout.cart")) cart = state.carts.get(parts[1]);
        }
        if (cart == null) throw new BackendError(404, "Carrinho não encontrado");
        StringBuilder html = new StringBuilder("<html><body><h1>Finalizar compra</h1><ul>");
        for (JsonElement line : cart.getAsJsonArray("Items")) {
            html.append("<li>").append(line.getAsJsonObject().get("Quantity").getAsInt()).append("x ").append(string(line.getAsJsonObject(), "Name")).append("</li>");
        }
        html.append(String.format(Locale.ROOT, "</ul><p>Total: R$ %.2f</p>", cart.get("Total").getAsDouble()))
            .append("<button onclick=\"alert('mibevelGoHome')\">Voltar para a loja</button></body></html>");
        ex.bytes(200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject sessionCart(Exchange ex) {
        String id = state.sessionCarts.get(String.valueOf(ex.header("SessionKey")));
        JsonObject cart = id == null ? null : state.carts.get(id);
        if (cart == null) throw new BackendError(404, "Nenhum carrinho nesta sessão");
        return cart;
    }

    private static JsonObject body(Exchange ex) throws IOException {
        JsonObject body = ex.body(JsonObject.class);
        if (body == null) throw new BackendError(400, "Corpo da requisição vazio");
        return body;
    }
}
