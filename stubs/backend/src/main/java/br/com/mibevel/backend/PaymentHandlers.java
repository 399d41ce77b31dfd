// Stand-in of the shop backend for tests and local runs: the cashback balance of each client, by
// document (seeded from CashbackBalances), and the digital payments (Pix, wallets) of the orders,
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
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    private final BackendState state;

    PaymentHandlers(BackendState state) {
        this.state = state;
    }

    void register(Router router) {
        router.add("GET", "/cashback/balance/{document}", this::cashbackBalance)
              .add("GET", "/cart/payment/pixstatus/{transactionId}/{paymentId}", this::pixStatus)
              .add("GET", "/cart/payment/pixstatus/{transactionId}/{paymentId}/{merchant}", this::pixStatus)
              .add("GET", "/cart/payment/status/{orderId}", this::orderStatus);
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

    /** Finished once paid, failed once expired; no status yet while it waits. */
    private static JsonObject status(JsonObject payment) {
        JsonObject status = new JsonObject();
        boolean expired = LocalDateTime.parse(payment.get("ExpiresAt").getAsString(), DATE).isBefore(LocalDateTime.now());
        status.addProperty("Status", payment.get("Paid").getAsBoolean() ? "finished" : expired ? "failed" : "");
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
