// Stand-in of the shop backend for tests and local runs: the cashback balance of each client, by
// document (seeded from CashbackBalances); the ways to pay a cart (the installments of its total, the
// client's saved cards of SavedCards and credit of CustomerCredits) and the one chosen; and the digital payments (Pix, wallets) of the orders,
// paid when the bank says so (BackendServer.payDigital) and failed once expired.
package br.com.mibevel.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Set;

import javax.imageio.ImageIO;

class PaymentHandlers {
    /** The payment types paid through a digital payment rather than at the order. */
    static final Set<Integer> DIGITAL = Set.of(21, 24, 27, 29, 30, 32, 33, 34, 35);
    static final int CREDIT_CARD = 1;
    static final int TWO_CARDS = 3;
    static final int CUSTOMER_CREDIT = 4;
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    private final BackendState state;

    PaymentHandlers(BackendState state) {
        this.state = state;
    }

    void register(Router router) {
        router.add("GET", "/cashback/balance/{document}", this::cashbackBalance)
              .add("GET", "/cart/payment/pixstatus/{transactionId}/{paymentId}", this::pixStatus)
              .add("GET", "/cart/payment/pixstatus/{transactionId}/{paymentId}/{merchant}", this::pixStatus)
              .add("GET", "/cart/payment/status/{orderId}", this::orderStatus)
              .add("POST", "/cart/payment/set", this::setPayment)
              .add("POST", "/cart/credit-card/remove", this::removeCard);
    }

    /**
     * The store's payment methods for the cart: a card method with its installments (up to
     * MaxInstallments, none below MinInstallmentValue but the first), the brands and the client's
     * saved cards; the credit method with the client's balance.
     */
    void offer(JsonObject cart) {
        JsonObject rules = state.data.getAsJsonObject("Checkout");
        double total = cart.get("Total").getAsDouble();
        String email = cart.has("Client") ? CartHandlers.string(cart.getAsJsonObject("Client"), "Email") : null;
        JsonArray offered = new JsonArray();
        for (JsonElement element : rules.getAsJsonArray("PaymentMethods")) {
            JsonObject method = element.getAsJsonObject().deepCopy();
            int type = method.get("Type").getAsInt();
            if (type == CREDIT_CARD || type == TWO_CARDS) {
                JsonArray installments = new JsonArray();
                for (int count = 1; count <= rules.get("MaxInstallments").getAsInt(); count++) {
                    double value = Math.round(total / count * 100) / 100.0;
                    if (count > 1 && value < rules.get("MinInstallmentValue").getAsDouble()) break;
                    JsonObject installment = new JsonObject();
                    installment.addProperty("Count", count);
                    installment.addProperty("Value", value);
                    installments.add(installment);
                }
                method.add("Installments", installments);
                method.add("Brands", rules.get("CardBrands"));
                method.add("CreditCards", savedCards(email));
            }
            if (type == CUSTOMER_CREDIT) method.addProperty("Balance", credit(email));
            offered.add(method);
        }
        cart.getAsJsonObject("Payment").add("AvailablePaymentMethods", offered);
    }

    private JsonArray savedCards(String email) {
        JsonElement cards = state.data.getAsJsonObject("SavedCards").get(String.valueOf(email));
        return cards == null ? new JsonArray() : cards.getAsJsonArray();
    }

    private double credit(String email) {
        JsonElement credit = state.data.getAsJsonObject("CustomerCredits").get(String.valueOf(email));
        return credit == null ? 0 : credit.getAsDouble();
    }

    /** The customer credit pays the order: its total comes off the client's balance. */
    void charge(JsonObject cart) {
        String email = CartHandlers.string(cart.getAsJsonObject("Client"), "Email");
        state.data.getAsJsonObject("CustomerCredits").addProperty(email, Math.round((credit(email) - cart.get("Total").getAsDouble()) * 100) / 100.0);
    }

    /**
     * The cart paid by one of the methods offered: a card, with installments offered; two cards
     * whose values add up to the total; or the credit, when the client's balance covers the total.
     */
    private void setPayment(Exchange ex) throws IOException {
        JsonObject body = ex.body(JsonObject.class);
        JsonObject cart = state.carts.get(String.valueOf(CartHandlers.string(body, "CartId")));
        if (cart == null) throw new BackendError(404, "Carrinho " + CartHandlers.string(body, "CartId") + " não encontrado");
        synchronized (cart) {
            if (!cart.has("Payment")) throw new BackendError(400, "Escolha o endereço de entrega antes do pagamento");
            offer(cart);
            JsonObject method = null;
            for (JsonElement offered : cart.getAsJsonObject("Payment").getAsJsonArray("AvailablePaymentMethods")) {
                if (offered.getAsJsonObject().get("Id").equals(body.get("PaymentMethodId"))) method = offered.getAsJsonObject();
            }
            if (method == null) throw new BackendError(400, "Forma de pagamento " + body.get("PaymentMethodId") + " indisponível");
            int type = method.get("Type").getAsInt();
            double total = cart.get("Total").getAsDouble();
            if (type == CREDIT_CARD || type == TWO_CARDS) {
                JsonArray cards = body.has("CreditCards") && body.get("CreditCards").isJsonArray() ? body.getAsJsonArray("CreditCards") : new JsonArray();
                if (cards.size() != (type == TWO_CARDS ? 2 : 1)) throw new BackendError(400, type == TWO_CARDS ? "Informe os dois cartões" : "Informe o cartão");
                double sum = 0;
                for (JsonElement card : cards) {
                    int count = card.getAsJsonObject().get("Installments").getAsInt();
                    if (count < 1 || count > method.getAsJsonArray("Installments").size()) throw new BackendError(400, "Parcelamento em " + count + "x indisponível");
                    sum += card.getAsJsonObject().get("Value").getAsDouble();
                }
                if (type == TWO_CARDS && Math.abs(sum - total) > 0.005) throw new BackendError(400, "Os valores dos cartões devem somar o total do pedido");
            }
            if (type == CUSTOMER_CREDIT && method.get("Balance").getAsDouble() < total) throw new BackendError(400, "Crédito insuficiente para o total do pedido");
            JsonObject chosen = new JsonObject();
            for (String key : new String[]{"Id", "Name", "Type"}) chosen.add(key, method.get(key));
            JsonArray methods = new JsonArray();
            methods.add(chosen);
            cart.getAsJsonObject("Payment").addProperty("Type", type);
            cart.getAsJsonObject("Payment").add("PaymentMethods", methods);
            ex.json(cart);
        }
    }

    /** One of the client's saved cards, by its AccountId, removed. */
    private void removeCard(Exchange ex) throws IOException {
        JsonObject body = ex.body(JsonObject.class);
        JsonObject cart = state.carts.get(String.valueOf(CartHandlers.string(body, "CartId")));
        if (cart == null || !cart.has("Client")) throw new BackendError(401, "Entre na sua conta para remover o cartão");
        JsonArray cards = savedCards(CartHandlers.string(cart.getAsJsonObject("Client"), "Email"));
        for (int i = 0; i < cards.size(); i++) {
            if (cards.get(i).getAsJsonObject().get("AccountId").equals(body.get("AccountId"))) {
                cards.remove(i);
                synchronized (cart) {
                    offer(cart);
                }
                ex.json(new JsonObject());
                return;
            }
        }
        throw new BackendError(404, "Cartão " + body.get("AccountId") + " não encontrado");
    }

    /** The cashback of the client with that document; none, for a document the store doesn't know. */
    private void cashbackBalance(Exchange ex) throws IOException {
        JsonElement balance = state.data.getAsJsonObject("CashbackBalances").get(ex.param("document"));
        JsonObject reply = new JsonObject();
        reply.addProperty("Balance", balance == null ? 0f : balance.getAsFloat());
        ex.json(reply);
    }

    /** A payment of the placed order's total, to pay within the store's DigitalPaymentMinutes: its code and the code's image. */
    JsonArray authorize(JsonObject order) throws IOException {
        String orderId = order.get("OrderId").getAsString();
        JsonObject payload = new JsonObject();
        payload.addProperty("TransactionId", "tx-" + orderId);
        payload.addProperty("PaymentId", "pay-" + orderId);
        payload.addProperty("Code", "mibevel.pix/" + orderId + "/" + String.format("%.2f", order.get("Total").getAsFloat()));
        payload.addProperty("QrCodeBase64Image", image(payload.get("Code").getAsString()));
        payload.addProperty("ExpiresAt", LocalDateTime.now().plusMinutes(state.data.getAsJsonObject("Checkout").get("DigitalPaymentMinutes").getAsLong()).format(DATE));
        JsonObject payment = payload.deepCopy();
        payment.addProperty("OrderId", orderId);
        payment.addProperty("Paid", false);
        state.digitalPayments.put(payload.get("PaymentId").getAsString(), payment);
        JsonObject authorization = new JsonObject();
        authorization.add("AppPayload", payload);
        JsonArray collection = new JsonArray();
        collection.add(authorization);
        return collection;
    }

    private void pixStatus(Exchange ex) throws IOException {
        JsonObject payment = state.digitalPayments.get(ex.param("paymentId"));
        if (payment == null || !payment.get("TransactionId").getAsString().equals(ex.param("transactionId"))) {
            throw new BackendError(404, "Pagamento " + ex.param("paymentId") + " não encontrado");
        }
        ex.json(status(payment));
    }

    private void orderStatus(Exchange ex) throws IOException {
        for (JsonObject payment : state.digitalPayments.values()) {
            if (payment.get("OrderId").getAsString().equals(ex.param("orderId"))) {
                ex.json(status(payment));
                return;
            }
        }
        throw new BackendError(404, "Pedido " + ex.param("orderId") + " sem pagamento digital");
    }

    /** Finished once paid, failed once expired; pending while it waits. */
    private static JsonObject status(JsonObject payment) {
        JsonObject status = new JsonObject();
        boolean expired = LocalDateTime.parse(payment.get("ExpiresAt").getAsString(), DATE).isBefore(LocalDateTime.now());
        status.addProperty("Status", payment.get("Paid").getAsBoolean() ? "finished" : expired ? "failed" : "pending");
        return status;
    }

    /** The code drawn as a square of 8 by 8 cells, one bit of the code's hash each, as a PNG in Base64. */
    private static String image(String code) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        long bits = code.hashCode() * 0x9E3779B97F4A7C15L;
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, (bits >>> (x / 8 * 8 + y / 8) & 1) == 1 ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return Base64.getEncoder().encodeToString(png.toByteArray());
    }
}
