/*
 * Signs a telesales operator in. The typed e-mail and password are checked locally, put in
 * MibevelServiceConfig and sent through CartService.loginTeleSales, whose reply comes to
 * cartReturn. On success the returned cart is saved, the credentials are written as JSON to the
 * shared preferences and TeleSalesSellerSelect opens. On error the credentials are cleared from
 * the service config and the error is shown. The credentials field links the two halves: login()
 * sets it and the callback reads it.
 */
package br.com.mibevel.base;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.WindowManager;
import android.widget.EditText;

import br.com.mibevel.base.cart.CartManager;
import br.com.mibevel.cartpresenter.CartCallback;
import br.com.mibevel.cartpresenter.CartService;
import br.com.mibevel.provider.model.Cart;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.TeleSalesCredentials;
import br.com.mibevel.service.singleton.MibevelConfig;
import br.com.mibevel.service.singleton.MibevelServiceConfig;
import br.com.mibevel.utils.ui.MibevelBaseActivity;

import com.google.gson.Gson;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * Telesales login. The backend checks the e-mail and password as the telesale headers of a cart
 * request; once accepted they are stored where FastInitializedScreen and TeleSalesSellerSelect
 * read them, and the seller UTM is chosen next.
 */
public class TeleSalesLogin extends MibevelBaseActivity {

    private EditText email;
    private EditText password;
    private TeleSalesCredentials credentials;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_telesales_login);
        setTitle(R.string.title_activity_telesales_login);
        // The window is marked FLAG_SECURE, so its contents, the password included, stay out of
        // screenshots and the recent-apps preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        email = findViewById(R.id.telesales_login_email);
        password = findViewById(R.id.telesales_login_password);
        findViewById(R.id.telesales_login_button).setOnClickListener(v -> login());
    }

    private void login() {
        // The e-mail is checked first and the method stops at the first failure, so for "ana@"
        // only the e-mail error shows and the password is not looked at; each error is cleared
        // once its field passes.
        if (!Patterns.EMAIL_ADDRESS.matcher(email.getText().toString()).matches()) {
            email.setError(getString(R.string.error_invalid_email_format));
            return;
        }
        email.setError(null);
        if (TextUtils.isEmpty(password.getText())) {
            password.setError(getString(R.string.error_password_not_informed));
            return;
        }
        password.setError(null);

        // A new credentials object is made on each tap; the callback reads this field when the
        // reply arrives, so it stores whatever the latest tap set.
        credentials = new TeleSalesCredentials();
        credentials.setEmail(email.getText().toString());
        credentials.setPassword(password.getText().toString());
        // The service interceptor sends these as the telesale headers of the check below.
        MibevelServiceConfig.setTeleSalesCredentials(credentials);

        showLoadingDialog();
        CartService.getInstance().loginTeleSales(credentials.getEmail(), credentials.getPassword(), cartReturn);
    }

    private final CartCallback.CartReturn cartReturn = new CartCallback.CartReturn() {
        @Override
        public void returnSuccess(Cart cart) {
            dismissLoadingDialog();
            new CartManager(TeleSalesLogin.this).saveCart(cart);
            try {
                // The credentials are stored only after the backend accepted them. If the
                // preferences throw, the trace is printed and the flow still goes on, with the
                // credentials kept only in the service config.
                MibevelConfig.getInstance().getSharedPreferences(TeleSalesLogin.this).edit()
                        .putString(TeleSalesCredentials.KEY_TELESALES_CREDENTIALS, new Gson().toJson(credentials)).apply();
            } catch (GeneralSecurityException | IOException e) {
                e.printStackTrace();
            }
            startActivity(new Intent(TeleSalesLogin.this, TeleSalesSellerSelect.class));
            // The login is finished so that Back from the seller selection does not return to it.
            finish();
        }

        @Override
        public void returnError(MibevelError error) {
            dismissLoadingDialog();
            // Refused credentials must not go out with later requests.
            MibevelServiceConfig.setTeleSalesCredentials(null);
            showError(error);
        }
    };
}
