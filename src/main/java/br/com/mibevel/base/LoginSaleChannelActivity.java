/*
 * Logs a sales-channel user in with e-mail and password, and offers a link to company
 * registration. Opening the screen clears the cart and fetches a fresh one behind a loading
 * dialog; if that fetch fails, the screen closes. A successful login of a validated client saves
 * it, registers the device and links the client's token to the cart. Only after the cart is linked
 * does the app open Home. The channel logo is loaded from store configuration when a URL is set.
 */
package br.com.mibevel.base;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import br.com.mibevel.base.utils.Methods;
import br.com.mibevel.base.utils.MibevelAccountManager;
import br.com.mibevel.base.utils.MibevelErrorMessage;
import br.com.mibevel.base.utils.PasswordVisibilityToggle;
import br.com.mibevel.cart.manager.CartClientManager;
import br.com.mibevel.cart.manager.CartManager;
import br.com.mibevel.cart.manager.CartRepository;
import br.com.mibevel.clientpresenter.ClientCallback;
import br.com.mibevel.clientpresenter.ClientService;
import br.com.mibevel.controller.enumeration.ModuleName;
import br.com.mibevel.externalapis.ExternalApis;
import br.com.mibevel.provider.enumeration.ConfigurationEnum;
import br.com.mibevel.provider.model.AddClient;
import br.com.mibevel.provider.model.Cart;
import br.com.mibevel.provider.model.ClientData;
import br.com.mibevel.provider.model.LoginBody;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.utils.ServiceObserver;
import br.com.mibevel.redirect.RedirectController;
import br.com.mibevel.service.singleton.MibevelConfig;
import br.com.mibevel.service.singleton.StoreConfig;
import br.com.mibevel.utils.base.ClientUtils;
import br.com.mibevel.utils.base.DeviceUtil;
import br.com.mibevel.utils.ui.MibevelBaseActivity;
import br.com.mibevel.utils.ui.widget.MibevelButton;
import br.com.mibevel.utils.ui.widget.MibevelEditText;

import com.bumptech.glide.Glide;

/**
 * In this screen user sales channel do your login
 * You can login or create a new account
 */

public class LoginSaleChannelActivity extends MibevelBaseActivity {


    private MibevelEditText username;
    private MibevelEditText password;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login_sales_channel);
        showLoadingDialog();
        // The cart is cleared and then refetched with force, so this login starts from a new cart.
        // On fetch failure the error is shown and the activity finishes.
        getCartManager().clearCart();
        getCartManager().forceGetCart(new ServiceObserver<Cart>(Cart.class) {
            @Override
            public void onSuccess(Cart response) {
                dismissLoadingDialog();
            }

            @Override
            public void onError(MibevelError error) {
                showError(error);
                finish();
            }
        });

        ImageView logoSalesChannel = findViewById(R.id.logoSalesChannel);
        username = findViewById(R.id.username);
        password = findViewById(R.id.password);
        MibevelButton loginButton = findViewById(R.id.user_pass_login);
        MibevelButton createAccount = findViewById(R.id.create_account);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoginClick();
            }
        });

        createAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent registerIntent = new Intent(LoginSaleChannelActivity.this, RegisterCompanyInformationSalesChannelActivity.class);
                startActivity(registerIntent);
            }
        });

        // Binds the show-password control to the password field.
        new PasswordVisibilityToggle(this, password, findViewById(R.id.show_password));

        String urlLogoSalesChannel = StoreConfig.getInstance(this).getConfigurationString(ConfigurationEnum.SalesChannelLogo);
        // With no logo URL configured, the image view keeps its layout default.
        if(!TextUtils.isEmpty(urlLogoSalesChannel)){
            Glide.with(this).load(urlLogoSalesChannel).into(logoSalesChannel);
        }
    }

    private void getClientReturn(ClientData clientData) {
        // A client that is not validated is ignored: the dialog is already dismissed and the user
        // stays on this screen with no message.
        if (clientData.isValidated()) {
            setClient(clientData);
        }
    }

    private void setClient(ClientData clientData) {
        showLoadingDialog();
        // The client is saved and the device registered before the cart request, so both happen
        // even if linking fails.
        ClientUtils.save(clientData);
        DeviceUtil.addDevice(this, clientData);

        AddClient addClient = new AddClient();
        addClient.setToken(clientData.getToken());

        getCartClientManager().addClient(addClient, new ServiceObserver<Cart>(Cart.class) {
            @Override
            public void onSuccess(Cart response) {
                dismissLoadingDialog();
                // Home is opened and this screen closed only after the cart is linked. On error
                // the error is shown and the user stays here, although the client was already
                // saved.
                RedirectController.redirect(getContext(), ModuleName.HOME);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(MibevelError error) {
                dismissLoadingDialog();
                showError(error);
            }
        });
    }

    /**
     * Stops at the first failing field. For example, a bad e-mail with an empty password shows
     * only the e-mail error until the e-mail is fixed.
     */
    protected void onLoginClick() {
        if (TextUtils.isEmpty(username.getText()) ||
                !Patterns.EMAIL_ADDRESS.matcher(username.getText()).matches()) {
            username.setError(getString(R.string.error_invalid_email_format));
            return;
        }
        username.setError(null);

        if (TextUtils.isEmpty(password.getText())) {
            password.setError(getString(R.string.error_password_login_not_informed));
            return;
        }

        password.setError(null);

        doLogin();
    }

    private void doLogin() {
        LoginBody loginBody = new LoginBody();
        loginBody.setEmail(username.getText().toString());
        loginBody.setPassword(password.getText().toString());

        // The e-mail is stored globally and in the account manager before the request, whatever
        // its outcome.
        MibevelConfig.clientEmail = username.getText().toString();
        new MibevelAccountManager(this).addEmail(username.getText().toString());

        showLoadingDialog();

        Methods.hideKeyboard(this, username);
        // On success the dialog is dismissed here and shown again by setClient when the client is
        // validated.
        ClientService.getInstance(this).userLogin(loginBody, new ClientCallback.ClientReturn() {
            @Override
            public void returnSuccess(ClientData clientData) {
                ExternalApis.INSTANCE.setExternalUserId(clientData);
                dismissLoadingDialog();
                getClientReturn(clientData);
            }

            @Override
            public void returnError(MibevelError error) {
                dismissLoadingDialog();
                Toast.makeText(LoginSaleChannelActivity.this, MibevelErrorMessage.getMessage(LoginSaleChannelActivity.this, error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The cart is accessed through the CartRepository type, backed by the CartManager singleton.
     */
    private CartRepository getCartManager(){
        return CartManager.INSTANCE;
    }

    /**
     * Looks up the cart client manager on each call using the current context.
     */
    private CartClientManager getCartClientManager(){
        return CartClientManager.Companion.getInstance(getContext());
    }

}
