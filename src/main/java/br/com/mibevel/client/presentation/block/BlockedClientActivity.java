/*
 * Reads the client from the intent and e-mails a PIN on first creation and on each resend tap.
 * Unlock sends the cart id and the typed PIN to CartService.addClient. A cart that comes back with
 * messages shows its first message as a toast and keeps the screen open, as transport errors also
 * do.
 */
package br.com.mibevel.client.presentation.block;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import br.com.mibevel.base.R;
import br.com.mibevel.base.cart.CartManager;
import br.com.mibevel.base.utils.Methods;
import br.com.mibevel.cartpresenter.CartCallback;
import br.com.mibevel.cartpresenter.CartService;
import br.com.mibevel.clientpresenter.ClientCallback;
import br.com.mibevel.clientpresenter.ClientService;
import br.com.mibevel.provider.model.AddClient;
import br.com.mibevel.provider.model.Cart;
import br.com.mibevel.provider.model.ClientData;
import br.com.mibevel.provider.model.LoginBody;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.utils.ui.MibevelBaseActivity;

import com.google.gson.Gson;

/**
 * Opened by LoginActivity when the backend refuses to attach the client (extra "client", JSON) to
 * the cart. A PIN is e-mailed to the client; typed here, it attaches the client to the cart the
 * way CheckoutBlockedUserFragment does. Finishes with RESULT_OK once unlocked, the cart saved and
 * also returned under "cart".
 */
public class BlockedClientActivity extends MibevelBaseActivity {

    private ClientData client;
    private EditText pin;
    private CartManager cartManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blocked_client);
        setTitle(R.string.title_activity_blocked_client);
        setDisplayHomeAsUpEnabled(true);

        cartManager = new CartManager(this);
        // The "client" extra must be present, since the description, the PIN request and its token
        // all read from this object.
        client = new Gson().fromJson(getIntent().getStringExtra("client"), ClientData.class);
        pin = findViewById(R.id.blocked_client_pin);
        TextView description = findViewById(R.id.blocked_client_description);
        description.setText(getString(R.string.blocked_client_description, client.getEmail()));

        findViewById(R.id.blocked_client_unlock).setOnClickListener(v -> unlock());
        findViewById(R.id.blocked_client_resend).setOnClickListener(v -> sendPin());

        // Only the first creation sends a PIN, so a rotation does not e-mail another one; the
        // resend button covers a lost PIN.
        if (savedInstanceState == null) {
            sendPin();
        }
    }

    private void sendPin() {
        showLoadingDialog();
        LoginBody body = new LoginBody();
        body.setEmail(client.getEmail());
        // The PIN request names the client by the e-mail and token carried in the intent's client.
        body.setToken(client.getToken());
        ClientService.getInstance(this).sendPin(body, new ClientCallback.StringReturn() {
            @Override
            public void returnSuccess(String result) {
                dismissLoadingDialog();
                Toast.makeText(BlockedClientActivity.this, R.string.message_pin_sent_login, Toast.LENGTH_LONG).show();
            }

            @Override
            public void returnError(MibevelError error) {
                dismissLoadingDialog();
                showError(error);
            }
        });
    }

    private void unlock() {
        Methods.hideKeyboard(this, pin);
        // An empty PIN shows a field error and sends nothing; the error clears only when a
        // non-empty PIN goes out.
        if (TextUtils.isEmpty(pin.getText().toString())) {
            pin.setError(getString(R.string.status_please_inform_code));
            return;
        }
        pin.setError(null);
        showLoadingDialog();

        AddClient body = new AddClient();
        // The body carries only the cart id from CartManager and the PIN; the client itself is not
        // part of it.
        body.setCartId(cartManager.getCartId());
        body.setPin(pin.getText().toString());
        CartService.getInstance().addClient(body, new CartCallback.CartReturn() {
            @Override
            public void returnSuccess(Cart cart) {
                dismissLoadingDialog();
                // A cart that comes back with messages is a refusal, as in the checkout step.
                if (cart.getMessages().size() != 0) {
                    // Only the first message shows, and the PIN field keeps its text, so the
                    // client can correct it and tap unlock again.
                    Toast.makeText(BlockedClientActivity.this, cart.getMessages().get(0).getMessage(), Toast.LENGTH_LONG).show();
                    return;
                }
                cartManager.saveCart(cart);
                // The cart returned is serialized with CartService's own Gson, not with a plain
                // new one like the one that read the client extra.
                setResult(Activity.RESULT_OK, new Intent().putExtra("cart", CartService.getGsonToCartService().toJson(cart)));
                finish();
            }

            @Override
            public void returnError(MibevelError error) {
                dismissLoadingDialog();
                showError(error);
            }
        });
    }
}
