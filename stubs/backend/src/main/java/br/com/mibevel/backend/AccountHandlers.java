// Stand-in of the shop backend for tests and local runs: the clients (log-in by password or by a
// PIN sent by e-mail, Google and Facebook accounts, sign-up and its confirmation, new password,
// profile, addresses, devices, companies of the sales channel) and the client of each cart. A PIN
// "sent" to an e-mail is kept in the state, where a run reads it as a user reads the e-mail.
package br.com.mibevel.backend;

import static br.com.mibevel.backend.CartHandlers.string;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

class AccountHandlers {
    private static final String[] PROFILE = {"FirstName", "LastName", "BirthDate", "Phone", "Gender", "Document",
            "Corporate", "Cnpj", "CorporateName", "TradingName", "StateInscription"};
    /** Kept by the stand-in, never sent to the app. */
    private static final String[] PRIVATE = {"Password", "Blocked", "Approved", "Addresses", "Devices", "PendingGoogleId", "PendingFacebookId"};

    private final BackendState state;
    private final SecureRandom random = new SecureRandom();
    /** The blocked client (e-mail) that tried to join each cart (Id), until it gives the PIN. */
    private final Map<String, String> blockedByCart = new ConcurrentHashMap<>();

    AccountHandlers(BackendState state) {
        this.state = state;
    }

    void register(Router router) {
        router.add("POST", "/auth/login", this::login)
              .add("POST", "/auth/sendpin", this::sendPin)
              .add("POST", "/auth/ValidateClient", this::validate)
              .add("POST", "/auth/forgetpassword", this::newPassword)
              .add("POST", "/auth/externallogin", this::externalLogin)
              .add("POST", "/client/new", this::signUp)
              .add("POST", "/dataentities/CL/documents", this::signUpForApproval)
              .add("GET", "/dataentities/CL/search", this::approval)
              .add("POST", "/client/update", this::update)
              .add("POST", "/client/adddevice", this::addDevice)
              .add("POST", "/client/address/get", ex -> ex.json(addresses(byToken(string(body(ex), "Token")))))
              .add("POST", "/client/address/delete", this::deleteAddress)
              .add("POST", "/client/address/getbypostalcode", this::addressByPostalCode)
              .add("POST", "/client/corporate/new", this::signUpCompany)
              .add("POST", "/cart/client/add", this::addToCart)
              .add("POST", "/cart/client/remove", this::removeFromCart);
    }

    /** By password or by the last PIN sent; a client not yet confirmed comes back without a token. */
    private void login(Exchange ex) throws IOException {
        JsonObject body = body(ex);
        JsonObject client = state.clients.get(lower(string(body, "Email")));
        if (string(body, "Pin") != null && client != null) {
            checkPin(client, string(body, "Pin"));
        } else if (client == null || !string(client, "Password").equals(string(body, "Password"))) {
            throw new BackendError(401, "E-mail ou senha incorretos");
        }
        ex.json(client.get("Validated").getAsBoolean() ? logIn(client) : view(client));
    }

    private void sendPin(Exchange ex) throws IOException {
        JsonObject client = client(string(body(ex), "Email"));
        makePin(client);
        text(ex, "Enviamos um código para " + string(client, "Email"));
    }

    /** Confirms the account (and binds a Google or Facebook account waiting for it), setting the password given. */
    private void validate(Exchange ex) throws IOException {
        JsonObject body = body(ex);
        JsonObject client = client(string(body, "Email"));
        if (string(body, "Pin") != null) {
            checkPin(client, string(body, "Pin"));
        } else if (state.configured("hasPinConfirmation")) {
            throw new BackendError(400, "Informe o código enviado para o seu e-mail");
        }
        if (string(body, "Password") != null) {
            client.addProperty("Password", string(body, "Password"));
        }
        for (String id : new String[]{"GoogleId", "FacebookId"}) {
            if (client.has("Pending" + id)) client.add(id, client.remove("Pending" + id));
        }
        client.addProperty("Validated", true);
        ex.json(logIn(client));
    }

    private void newPassword(Exchange ex) throws IOException {
        JsonObject body = body(ex);
        JsonObject client = client(string(body, "Email"));
        checkPin(client, string(body, "Pin"));
        if (string(body, "Password") == null) throw new BackendError(400, "Informe a nova senha");
        client.addProperty("Password", string(body, "Password"));
        client.addProperty("Validated", true);
        ex.json(logIn(client));
    }

    /**
     * A Google or Facebook account: bound to the logged client of Token, logged in when its id is
     * the client's, a new client for a new e-mail; else it waits, unconfirmed, for the PIN sent to
     * the e-mail.
     */
    private void externalLogin(Exchange ex) throws IOException {
        JsonObject body = body(ex);
        String idKey = string(body, "GoogleId") != null ? "GoogleId" : "FacebookId";
        String id = string(body, idKey);
        if (id == null) throw new BackendError(400, "GoogleId ou FacebookId é obrigatório");
        if (string(body, "Token") != null) {
            JsonObject client = byToken(string(body, "Token"));
            client.addProperty(idKey, id);
            ex.json(logIn(client));
            return;
        }
        JsonObject client = state.clients.get(lower(string(body, "Email")));
        if (client == null) {
            client = newClient(body);
            client.addProperty("Validated", true);
        }
        if (id.equals(string(client, idKey))) {
            ex.json(logIn(client));
        } else {
            client.addProperty("Pending" + idKey, id);
            makePin(client);
            JsonObject reply = view(client);
            reply.addProperty("Validated", false);
            ex.json(reply);
        }
    }

    /** A new client, confirmed later with the PIN sent to its e-mail. */
    private void signUp(Exchange ex) throws IOException {
        JsonObject client = newClient(body(ex));
        makePin(client);
        ex.json(view(client));
    }

    /** A new client of the consult-by-e-mail stores (the "CL" data entity), to be approved by the store. */
    private void signUpForApproval(Exchange ex) throws IOException {
        JsonObject body = body(ex);
        JsonObject client = new JsonObject();
        String[][] keys = {{"email", "Email"}, {"firstName", "FirstName"}, {"lastName", "LastName"}, {"phone", "Phone"},
                {"document", "Document"}, {"birthDate", "BirthDate"}, {"gender", "Gender"}, {"isCorporate", "Corporate"},
                {"corporateName", "CorporateName"}, {"corporateDocument", "Cnpj"}, {"stateRegistration", "StateInscription"}};
        for (String[] key : keys) {
            if (body.has(key[0])) client.add(key[1], body.get(key[0]));
        }
        client = newClient(client);
        client.addProperty("Approved", false);
        ex.json(view(client));
    }

    /** {"approved": ..} of the client of the e-mail; null when there is none. */
    private void approval(Exchange ex) throws IOException {
        JsonObject client = state.clients.get(lower(ex.query("email")));
        JsonObject reply = new JsonObject();
        reply.addProperty("approved", client == null || !client.has("Approved") || client.get("Approved").getAsBoolean());
        ex.json(client == null ? null : reply);
    }

    private void update(Exchange ex) throws IOException {
        JsonObject body = body(ex);
        String token = string(body, "Token") != null ? string(body, "Token") : ex.header("mibevel-client-token");
        JsonObject client = byToken(token);
        for (String key : PROFILE) {
            if (body.has(key) && !body.get(key).isJsonNull()) client.add(key, body.get(key));
        }
        JsonObject reply = view(client);
        reply.addProperty("Token", token);
        ex.json(reply);
    }

    private void addDevice(Exchange ex) throws IOException {
        JsonObject device = body(ex);
        String token = string(device, "Token") != null ? string(device, "Token") : ex.header("mibevel-client-token");
        if (token != null && state.tokens.containsKey(token)) {
            JsonObject client = byToken(token);
            if (!client.has("Devices")) client.add("Devices", new JsonArray());
            client.getAsJsonArray("Devices").add(device);
        }
        ex.json(device);
    }

    private void deleteAddress(Exchange ex) throws IOException {
        JsonObject client = byToken(ex.header("mibevel-client-token"));
        String id = string(body(ex), "AddressId");
        JsonArray addresses = addresses(client);
        for (int i = 0; i < addresses.size(); i++) {
            if (string(addresses.get(i).getAsJsonObject(), "AddressId").equals(id)) {
                addresses.remove(i);
                text(ex, "Endereço removido");
                return;
            }
        }
        throw new BackendError(404, "Endereço " + id + " não encontrado");
    }

    /** The street, neighborhood, city and state of a known postal code; only the code for another. */
    private void addressByPostalCode(Exchange ex) throws IOException {
        String postalCode = string(body(ex), "PostalCode");
        String digits = postalCode == null ? "" : postalCode.replaceAll("\\D", "");
        JsonObject known = state.data.getAsJsonObject("PostalCodes").getAsJsonObject(digits);
        JsonObject address = known == null ? new JsonObject() : known.deepCopy();
        address.addProperty("PostalCode", postalCode);
        ex.json(address);
    }

    /** A company of the sales channel with its address, to be approved by the store. */
    private void signUpCompany(Exchange ex) throws IOException {
        JsonObject body = body(ex);
        if (!body.has("Client") || body.get("Client").isJsonNull()) throw new BackendError(400, "Client é obrigatório");
        JsonObject client = newClient(body.getAsJsonObject("Client"));
        client.addProperty("Corporate", true);
        client.addProperty("Approved", false);
        JsonObject address = body.getAsJsonObject("Address");
        address.addProperty("AddressId", UUID.randomUUID().toString());
        addresses(client).add(address);
        text(ex, "Recebemos o cadastro de " + string(client, "CorporateName") + ". Avisaremos " + string(client, "Email")
                + " quando ele for aprovado.");
    }

    /**
     * Joins the client of Token to the cart; a blocked client is refused until it gives, as Pin,
     * the PIN sent to its e-mail.
     */
    private void addToCart(Exchange ex) throws IOException {
        JsonObject body = body(ex);
        JsonObject cart = cart(string(body, "CartId"));
        JsonObject client;
        if (string(body, "Token") != null) {
            client = byToken(string(body, "Token"));
            if (client.has("Blocked") && client.get("Blocked").getAsBoolean()) {
                blockedByCart.put(string(cart, "Id"), lower(string(client, "Email")));
                cart.add("Client", view(client));
                cart.addProperty("Logged", false);
                throw new BackendError(403, "Acesso bloqueado: confirme o código que enviaremos para o seu e-mail");
            }
        } else {
            String email = blockedByCart.get(string(cart, "Id"));
            if (email == null) throw new BackendError(400, "Token ou Pin é obrigatório");
            client = state.clients.get(email);
            if (!string(body, "Pin").equals(state.pins.get(email))) {
                JsonObject refused = cart.deepCopy();
                JsonObject message = new JsonObject();
                message.addProperty("Message", "Código inválido");
                refused.getAsJsonArray("Messages").add(message);
                ex.json(refused);
                return;
            }
            state.pins.remove(email);
            blockedByCart.remove(string(cart, "Id"));
            client.addProperty("Blocked", false);
        }
        cart.add("Client", view(client));
        cart.addProperty("Logged", true);
        cart.getAsJsonObject("Shipping").add("AvailableAddresses", addresses(client).deepCopy());
        ex.json(cart);
    }

    private void removeFromCart(Exchange ex) throws IOException {
        JsonObject cart = cart(string(body(ex), "Id"));
        cart.remove("Client");
        cart.addProperty("Logged", false);
        cart.getAsJsonObject("Shipping").add("AvailableAddresses", new JsonArray());
        ex.json(cart);
    }

    private JsonObject newClient(JsonObject data) {
        String email = string(data, "Email");
        if (email == null || email.isEmpty()) throw new BackendError(400, "Informe o e-mail");
        if (state.clients.containsKey(lower(email))) throw new BackendError(400, "Já existe um cadastro com o e-mail " + email);
        JsonObject client = data.deepCopy();
        client.remove("Token");
        client.addProperty("Id", UUID.randomUUID().toString());
        client.addProperty("Validated", false);
        state.clients.put(lower(email), client);
        return client;
    }

    /** The client as the app reads it, with a new log-in token. */
    private JsonObject logIn(JsonObject client) {
        String token = UUID.randomUUID().toString();
        state.tokens.put(token, lower(string(client, "Email")));
        JsonObject reply = view(client);
        reply.addProperty("Token", token);
        return reply;
    }

    private static JsonObject view(JsonObject client) {
        JsonObject view = client.deepCopy();
        for (String key : PRIVATE) view.remove(key);
        return view;
    }

    /** Six digits, kept as the last PIN of the client's e-mail. */
    private void makePin(JsonObject client) {
        state.pins.put(lower(string(client, "Email")), String.format("%06d", random.nextInt(1_000_000)));
    }

    private void checkPin(JsonObject client, String pin) {
        String email = lower(string(client, "Email"));
        if (pin == null || !pin.equals(state.pins.get(email))) throw new BackendError(400, "Código inválido ou expirado");
        state.pins.remove(email);
    }

    private JsonObject client(String email) {
        JsonObject client = state.clients.get(lower(email));
        if (client == null) throw new BackendError(404, "Não há cadastro com o e-mail " + email);
        return client;
    }

    private JsonObject byToken(String token) {
        return state.clientByToken(token);
    }

    private JsonObject cart(String id) {
        JsonObject cart = id == null ? null : state.carts.get(id);
        if (cart == null) throw new BackendError(404, "Carrinho " + id + " não encontrado");
        return cart;
    }

    private static JsonArray addresses(JsonObject client) {
        if (!client.has("Addresses")) client.add("Addresses", new JsonArray());
        return client.getAsJsonArray("Addresses");
    }

    private static JsonObject body(Exchange ex) throws IOException {
        JsonObject body = ex.body(JsonObject.class);
        if (body == null) throw new BackendError(400, "Corpo da requisição vazio");
        return body;
    }

    private static String lower(String email) {
        return email == null ? "" : email.toLowerCase();
    }

    private static void text(Exchange ex, String text) throws IOException {
        ex.bytes(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }
}
