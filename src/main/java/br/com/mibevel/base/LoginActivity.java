/*
 * Runs the store's login screen and builds only the sign-in options that the store configuration
 * enables: email and password, PIN, Google or Facebook. Every path ends in a ClientData. A path
 * may pass through a confirm, bind, PIN or password child activity, which hands the client back
 * through onActivityResult. setClient then sets the client token, makes sure a cart exists and
 * attaches the client to it through CartService. On success, onCartReturnSuccess saves the cart,
 * client and device, reports the event named by the last chosen LoginType, and finishes with
 * RESULT_OK. The fields userToLogin, type, loginSocialType and cartManager carry state between
 * these asynchronous callbacks, so each callback reads what the step before it stored.
 */
package br.com.mibevel.base;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import br.com.mibevel.base.cart.CartManager;
import br.com.mibevel.base.client.presentation.password.ClientResetPasswordActivity;
import br.com.mibevel.base.model.LoginOptionData;
import br.com.mibevel.base.utils.Methods;
import br.com.mibevel.base.utils.MibevelAccountManager;
import br.com.mibevel.base.utils.MibevelErrorMessage;
import br.com.mibevel.cart.manager.CartClientManager;
import br.com.mibevel.cart.manager.CartRepository;
import br.com.mibevel.cartpresenter.CartCallback;
import br.com.mibevel.cartpresenter.CartService;
import br.com.mibevel.client.presentation.block.BlockedClientActivity;
import br.com.mibevel.clientpresenter.ClientCallback;
import br.com.mibevel.clientpresenter.ClientService;
import br.com.mibevel.controller.enumeration.ModuleName;
import br.com.mibevel.externalapis.ExternalApis;
import br.com.mibevel.provider.enumeration.ConfigurationEnum;
import br.com.mibevel.provider.model.AddClient;
import br.com.mibevel.provider.model.CardController;
import br.com.mibevel.provider.model.Cart;
import br.com.mibevel.provider.model.ClientData;
import br.com.mibevel.provider.model.FacebookGraphUser;
import br.com.mibevel.provider.model.LoginBody;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.Redirect;
import br.com.mibevel.provider.model.RegisterClientBody;
import br.com.mibevel.provider.utils.ServiceObserver;
import br.com.mibevel.provider.utils.UIFormat;
import br.com.mibevel.redirect.RedirectController;
import br.com.mibevel.service.singleton.MibevelConfig;
import br.com.mibevel.service.singleton.MibevelServiceConfig;
import br.com.mibevel.service.singleton.StoreConfig;
import br.com.mibevel.service.singleton.StoreTheme;
import br.com.mibevel.utils.base.ClientUtils;
import br.com.mibevel.utils.base.DeviceUtil;
import br.com.mibevel.utils.base.LoginUtils;
import br.com.mibevel.utils.ui.dialog.MibevelDialog;
import br.com.mibevel.utils.ui.helper.KeyboardHelper;
import br.com.mibevel.utils.ui.widget.MibevelButton;
import br.com.mibevel.utils.ui.widget.MibevelEditText;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Adds its own layout into the parent activity's container frame rather than calling
 * setContentView, so the parent's toolbar and drawer stay around it.
 */
public class LoginActivity extends NavigationMenuActivity {
    /**
     * Public request code for ConfirmClientActivity. Its RESULT_OK shares the client-return branch
     * of onActivityResult with codes 90, 91, 92 and 95.
     */
    public static final int RESPONSE_CONFIRM_CLIENT = 93;
    /**
     * Graph API field list for the "me" request in registerFacebook. The 320 by 320 picture it
     * asks for is the URL later stored as the profile picture.
     */
    private static final String requestFieldsFB = "id,first_name,middle_name,last_name,email,gender,birthday,picture.width(320).height(320)";
    /**
     * Sent as the analytics label when the forgot-password link is tapped.
     */
    private static final String FORGET_PASSWORD = "forget";
    private static final String CHANGE_PASSWORD = "change";
    /**
     * Intent extra; when true, createView makes the username field focusable, including in touch
     * mode.
     */
    public static final String HAS_EXTERNAL_REGISTER = "HAS_EXTERNAL_REGISTER";
    /**
     * Intent extra read into hasMenu in onCreate. When it is set, createToolbar and
     * onOptionsItemSelected leave the parent's menu behaviour untouched.
     */
    public static final String REQUEST_ACTIVATE_MENU = "hasMenu";
    private static final String LOG_TAG = "LoginActivity";
    /**
     * Request codes for the child activities started here. onActivityResult sends codes 90, 91, 92
     * and 95 to the same client-return branch, together with 93.
     */
    private static final int RESPONSE_EXTERNAL_BIND = 90;
    private static final int RESPONSE_RECOVERY_PASSWORD = 91;
    private static final int RESPONSE_REGISTER_CLIENT = 92;
    /**
     * Result of BlockedClientActivity, which is started by startUnlockUser when adding the client
     * to the cart fails with an HTTP 4xx.
     */
    private static final int RESPONSE_ACCESS_DENIED = 94;
    /**
     * Request code for the Google sign-in intent; its result is parsed in onActivityResult and
     * passed to registerGoogle.
     */
    private static final int RESPONSE_LOGIN_FROM_GOOGLE = 79;
    private static final int RESPONSE_PIN_LOGIN = 95;
    /**
     * Key under which child activities return the logged-in client as a Gson JSON string.
     */
    public static final String KEY_RESPONSE_CLIENT = "client";
    public static final String KEY_RESPONSE_CART = "cart";
    /**
     * Current visibility state of the password field, flipped by showPassword().
     */
    private boolean showPassword;
    /**
     * Built lazily on the first Google button tap and reused for later taps and for the sign-out
     * in registerGoogle.
     */
    private GoogleApiClient gApi;
    /**
     * Facebook profile parsed from the Graph response in registerFacebook and then passed to
     * bindExternalUser.
     */
    private FacebookGraphUser fbgu;
    private CallbackManager callbackManager;
    private MibevelEditText username;
    private MibevelEditText password;
    private Button facebookLoginButton;
    private MibevelButton loginUserPassword;
    /**
     * Only created when onCreate initializes the Facebook SDK itself, so it may be null in
     * onDestroy.
     */
    private ProfileTracker profileTracker;
    private boolean hasMenu = false;
    private MibevelButton createAccount;
    /**
     * Client whose login is in progress. setClient sets it, and performExternalLogin clears it at
     * the start of each external login. onCartReturnSuccess saves it, and removeClientReturn hands
     * it to the blocked-client screen.
     */
    private ClientData userToLogin = null;
    private ImageButton btnShowPassword;
    /**
     * The four login flags are filled from LoginOptionData in createTypeLogin and unboxed in plain
     * boolean tests there.
     */
    private Boolean loginWithEmailAndPassword;
    private Boolean loginWithPin;
    private MibevelButton pinButton;
    private Boolean loginWithGoogle;
    private Boolean loginWithFacebook;
    /**
     * True when LoginUtils says login is mandatory. It hides the up arrow and title and makes
     * onBackPressed do nothing.
     */
    private Boolean required;
    /**
     * Provider code (Facebook or Google constant from BindExternalUserActivity), set before the
     * external login and passed to the bind screen by startTinder.
     */
    private int loginSocialType;
    /**
     * Records which login path the user last started. Each button sets it before starting its
     * flow, and onCartReturnSuccess uses it to pick the success event; it defaults to EMAIL.
     */
    private LoginType type = LoginType.EMAIL;
    protected View contentView;
    private CartManager cartManager;
    /**
     * Store settings read by the keys ButtonLabel, HelpText and ExternalURL. It is null when the
     * setting is absent or cannot be cast, which means the built-in registration screen is used.
     */
    private Map<String, String> externalRegisterLogin = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Verifica se a View de Login está desabilitada (em caso positivo, finaliza a activity)
        if (getResources().getBoolean(R.bool.MIBEVEL_DISABLE_LOGIN)) {
            finish();
            // Returning straight after finish() stops the rest of the setup from running on a
            // screen that is already closing.
            return;
        }

        // Initializes the Facebook SDK only if nothing else has done so and the store has a
        // Facebook app id. This is the same id that createTypeLogin requires before showing the
        // Facebook button.
        if (!FacebookSdk.isInitialized()
                && !TextUtils.isEmpty(StoreConfig.getKey(ConfigurationEnum.facebookId))) {
            FacebookSdk.setApplicationId(StoreConfig.getKey(ConfigurationEnum.facebookId));
            FacebookSdk.sdkInitialize(this);
            // The tracker's callback is empty. It exists so tracking can be stopped in onDestroy;
            // it is only created on this branch, hence the null check there.
            profileTracker = new ProfileTracker() {
                @Override
                protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                }
            };
        }
        // Seta a View da tela

        LayoutInflater inflater = LayoutInflater.from(this);
        // activity_container comes from the layout set up by the parent's onCreate. The view is
        // inflated with attachToRoot false and then added at index 0, below any views already in
        // the frame.
        FrameLayout frameLayout = findViewById(R.id.activity_container);

        contentView = inflater.inflate(R.layout.activity_login, frameLayout, false);
        frameLayout.addView(contentView, 0);

        //Impede capturas de tela
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        // Both managers must exist before createView. createTypeLogin registers the Facebook
        // callback on callbackManager, and setClient reads cartManager.
        cartManager = new CartManager(this);
        callbackManager = CallbackManager.Factory.create();

        if (this.getIntent() != null
                && this.getIntent().getExtras() != null) {
            // Read before createToolbar(), which returns early when hasMenu is true.
            hasMenu = this.getIntent().getBooleanExtra(REQUEST_ACTIVATE_MENU, false);
        }
        createToolbar();
        createView();
        // Reported once per creation, whereas the screen view in onResume is sent on every resume.
        ExternalApis.INSTANCE.sendOpenLoginScreen();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes the screen on any resume while a client is logged in, for example when returning
        // from a flow that logged in elsewhere.
        if (ClientUtils.isLogged()) {
            finish();
            return;
        }

        if (FacebookSdk.isInitialized()) {
            // Ends any Facebook session on every resume, so a Facebook tap always starts a new
            // login and a new Graph request.
            LoginManager.getInstance().logOut();
        }
        // Initialized on every resume and disposed in onPause, so analytics calls made while the
        // screen is visible always have a live instance.
        ExternalApis.INSTANCE.initialize(this);
        ExternalApis.INSTANCE.sendScreen(this, getString(R.string.screen_name_login));
    }

    @Override
    protected void onPause() {
        // Hides the keyboard before the screen goes to the background so it is not left open over
        // the next activity.
        KeyboardHelper.hide(LoginActivity.this, toolbar);
        super.onPause();
        ExternalApis.INSTANCE.dispose(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the Facebook callback manager, which handles only its own
        // requests and calls the callback registered in createTypeLogin.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // Five child screens report a finished login the same way: RESULT_OK with the client JSON
        // under KEY_RESPONSE_CLIENT. For example, the PIN screen returning OK with a client goes
        // on to setClient(client, false), with no home redirect.
        if (resultCode == Activity.RESULT_OK
                && (requestCode == RESPONSE_CONFIRM_CLIENT
                || requestCode == RESPONSE_RECOVERY_PASSWORD
                || requestCode == RESPONSE_REGISTER_CLIENT
                || requestCode == RESPONSE_PIN_LOGIN
                || requestCode == RESPONSE_EXTERNAL_BIND)
                ) {
            if (data == null
                    || !data.hasExtra(KEY_RESPONSE_CLIENT)) {
                Toast.makeText(this, R.string.error_message_unexpected, Toast.LENGTH_SHORT).show();
                Log.wtf(LOG_TAG, "ActivityResult sem Intent. Code #" + requestCode);
                return;
            }
            // Gson returns null for a null or empty JSON string, which the next check turns into
            // the generic error toast.
            ClientData client = new Gson().fromJson(data.getStringExtra(KEY_RESPONSE_CLIENT), ClientData.class);
            if (client == null) {
                Toast.makeText(this, R.string.error_message_unexpected, Toast.LENGTH_SHORT).show();
                Log.e(LOG_TAG, "ActivityResult com Intent incorreta");
                Log.i(LOG_TAG, data.getStringExtra(KEY_RESPONSE_CLIENT));
                return;

            }
            setClient(client, false);
        } else if (requestCode == RESPONSE_ACCESS_DENIED) {
            if (resultCode == Activity.RESULT_OK) {
                Cart cart = CartRepository.Companion.getInstance().getCart();
                if (cart == null) {
                    Toast.makeText(this, R.string.error_message_unexpected, Toast.LENGTH_SHORT).show();
                    Log.e(LOG_TAG, "ActivityResult com Intent incorreta");
                    Log.i(LOG_TAG, data.getStringExtra(KEY_RESPONSE_CART));
                    return;
                }
                addClientReturn.returnSuccess(cart);
            } else {
                showLoadingDialog();
                CartService.getInstance().removeClient(cartManager.getCart(), removeClientReturn);
            }
        } else if (requestCode == RESPONSE_LOGIN_FROM_GOOGLE) {
            // Parsed for any result code. registerGoogle itself returns quietly on a cancelled
            // sign-in and shows a toast on other failures.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            registerGoogle(result);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (profileTracker != null) {
            profileTracker.stopTracking();
        }
    }

    /**
     * With a menu the parent's toolbar setup stays as it is. Without one the screen gets its own
     * title, a disabled drawer and an up arrow, which onOptionsItemSelected treats as close.
     */
    protected void createToolbar() {
        if (hasMenu) {
            return;
        }
        setTitle(getResources().getString(R.string.title_activity_login));
        setNavigationDrawerEnabled(false);
        setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // With the menu active, every item, including home, is left to the parent class.
        if (hasMenu) {
            return super.onOptionsItemSelected(item);
        }
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean isOpenByThatRedirect(final Redirect redirect) {
        return redirect.getType() == Redirect.RedirectType.Profile;
    }

    private void createView() {

        // Unchecked cast of the raw setting. Any exception, a failed cast among them, leaves the
        // map null, and createView and startCreateAccount then take their default paths.
        try {
            externalRegisterLogin = (Map<String, String>) StoreConfig.getObjectAny(ConfigurationEnum.externalRegisterLogin);
        } catch (Exception ex) {
            externalRegisterLogin = null;
        }

        required = LoginUtils.INSTANCE.requiredLogin();

        // In required mode the explanatory text is shown and the up arrow and title are removed,
        // so back and up cannot leave the screen.
        if (required) {
            showRequiredLoginText();
            setDisplayHomeAsUpEnabled(false);
            setTitle(null);
        }
        btnShowPassword = (ImageButton) findViewById(R.id.show_password);
        facebookLoginButton = (Button) findViewById(R.id.fb_login_button);
        pinButton = (MibevelButton) findViewById(R.id.pin_login_button);
        username = (MibevelEditText) findViewById(R.id.username);

        password = (MibevelEditText) findViewById(R.id.password);
        createAccount = (MibevelButton) findViewById(R.id.create_account);
        // Must run after the username, password, show-password and create-account views are looked
        // up, because createTypeLogin sets their visibility and listeners. The option flags come
        // from the configTypesLogin JSON.
        createTypeLogin(new Gson().fromJson(StoreConfig.getJson(ConfigurationEnum.configTypesLogin), LoginOptionData.class));
        createAccount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startCreateAccount();
            }
        });


        LinearLayout layoutInfoParam = (LinearLayout) findViewById(R.id.layout_info_param);
        TextView texInfoParam = (TextView) findViewById(R.id.txt_info_param);
        // Each override applies only when its value is non-null and non-empty. A missing HelpText
        // hides the info panel. With no map at all, the panel keeps the visibility set in the
        // layout.
        if (externalRegisterLogin != null) {

            if ((externalRegisterLogin.get("ButtonLabel") != null) &&
                    !"".equals(externalRegisterLogin.get("ButtonLabel")))
                createAccount.setText(externalRegisterLogin.get("ButtonLabel"));

            if ((externalRegisterLogin.get("HelpText") != null) &&
                    !"".equals(externalRegisterLogin.get("HelpText"))) {
                layoutInfoParam.setVisibility(View.VISIBLE);
                texInfoParam.setText(externalRegisterLogin.get("HelpText"));
            } else {
                layoutInfoParam.setVisibility(View.GONE);
            }
        }

        if (getIntent().getBooleanExtra(HAS_EXTERNAL_REGISTER, false)) {
            username.setFocusable(true);
            username.setFocusableInTouchMode(true);
        }
        // Pre-fills the last stored email, which doNormalLogin records before each email login.
        if (ClientUtils.getEmail() != null)
            username.setText(ClientUtils.getEmail());

        btnShowPassword.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showPassword();
            }
        });

    }

    /**
     * Shows the title and the explanation text that LoginUtils provides for stores where login is
     * mandatory.
     */
    private void showRequiredLoginText() {
        TextView tv_text = (TextView) findViewById(R.id.require_login_tv);
        TextView tv_title = (TextView) findViewById(R.id.require_title_tv);
        tv_text.setVisibility(View.VISIBLE);
        tv_title.setVisibility(View.VISIBLE);
        tv_text.setText(LoginUtils.INSTANCE.requiredLoginTextExplication());
    }

    /**
     * Chooses which login controls are visible and wires each enabled one to its flow. Each click
     * sets type before starting, so the success event later matches the path actually used.
     */
    private void createTypeLogin(LoginOptionData configTypes) {

        loginWithEmailAndPassword = configTypes.getLoginWithEmailAndPasswrd();
        loginWithGoogle = configTypes.getLoginWithGoogle();
        loginWithFacebook = configTypes.getLoginWithFacebook();
        loginWithPin = configTypes.getLoginWithPin();

        loginUserPassword = (MibevelButton) findViewById(R.id.user_pass_login);
        TextView forgotPassword = (TextView) findViewById(R.id.forgot_password);
        View layoutForget = findViewById(R.id.container_forget_password);

        TextView separatorText = (TextView) findViewById(R.id.social_title_tv);

        // With none of Facebook, PIN or Google enabled, the social container and its separator
        // title are hidden together.
        if (!loginWithFacebook && !loginWithPin && !loginWithGoogle) {
            findViewById(R.id.facebook_login_container).setVisibility(View.GONE);
            findViewById(R.id.social_title_tv).setVisibility(View.GONE);
        }

        // A PIN-only configuration skips the choice screen. It opens the PIN screen at once
        // (result via RESPONSE_PIN_LOGIN) and hides the normal login container.
        if (loginWithPin && !loginWithGoogle && !loginWithFacebook && !loginWithEmailAndPassword) {
            startLoginPin();
            findViewById(R.id.container_login).setVisibility(View.GONE);
        }

        if (loginWithEmailAndPassword) {
            username.setVisibility(View.VISIBLE);
            password.setVisibility(View.VISIBLE);
            btnShowPassword.setVisibility(View.VISIBLE);
            createAccount.setVisibility(View.VISIBLE);

            loginUserPassword.setOnClickListener(new View.OnClickListener() {

                @Override
                @SuppressWarnings("all")
                public void onClick(View arg0) {
                    // The type is set before validation, so a failed check still leaves EMAIL as
                    // the last chosen path.
                    type = LoginType.EMAIL;

                    // Stops at the first invalid field. An empty value or one like "ana@", which
                    // fails the platform email pattern, shows the email error and sends no
                    // request.
                    if (TextUtils.isEmpty(username.getText()) || !Patterns.EMAIL_ADDRESS.matcher(username.getText()).matches()) {
                        username.setError(getString(R.string.error_invalid_email_format));
                        return;
                    } else {
                        username.setError(null);
                    }

                    if (TextUtils.isEmpty(password.getText())) {
                        password.setError(getString(R.string.error_password_not_informed));
                        return;
                    } else {
                        password.setError(null);
                    }

                    doNormalLogin();
                }
            });

            // The keyboard's Done action reuses the login button's click, so the same validation
            // runs. Returning false lets the editor still do its default handling.
            password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                    if (id == EditorInfo.IME_ACTION_DONE) {
                        loginUserPassword.performClick();
                    }
                    return false;
                }
            });

            if (getResources().getBoolean(R.bool.MIBEVEL_USE_BUY_COLOR_IN_LOGIN_BUTTON)) {
                // Usa a cor do botão de compra
                loginUserPassword.setColor(3);
            }

            // Only the visibility of the forgot-password block follows the setting. The click
            // listener below is attached in both cases.
            if (StoreConfig.getBoolean(ConfigurationEnum.hasForgetPassword)) {
                layoutForget.setVisibility(View.VISIBLE);
            } else {
                layoutForget.setVisibility(View.GONE);
            }

            forgotPassword.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only this link sends the "forget" label; the change-password link below
                    // starts the same flow without an event.
                    ExternalApis.INSTANCE.sendRecoverPassword(FORGET_PASSWORD);
                    startForgetPassword(false);
                }
            });

            // An optional change-password prompt, which opens the password flow in reset mode.
            if (StoreConfig.getBoolean(ConfigurationEnum.redefineMessageChangePassword)) {
                findViewById(R.id.layout_remember_change_password).setVisibility(View.VISIBLE);

                TextView change_password = (TextView) findViewById(R.id.text_redefine_password);
                change_password.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startForgetPassword(true);
                    }
                });
            }
        } else {
            // Email login is disabled, so every email and password control is hidden, including
            // create account and forgot password.
            username.setVisibility(View.GONE);
            password.setVisibility(View.GONE);
            btnShowPassword.setVisibility(View.GONE);
            createAccount.setVisibility(View.GONE);
            loginUserPassword.setVisibility(View.GONE);
            layoutForget.setVisibility(View.GONE);
        }

        // The PIN button opens LoginPinActivity. Its client comes back through the shared
        // client-return branch of onActivityResult.
        if (loginWithPin) {
            pinButton.setVisibility(View.VISIBLE);
            pinButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ExternalApis.INSTANCE.sendLoginWithPIN();
                    type = LoginType.PIN;
                    startLoginPin();
                }
            });
        }

        // When Google is enabled the separator is shown. The squared UI format swaps in a flat
        // Google icon on the left of the button.
        Button googleLogin = (Button) findViewById(R.id.google_login_button);
        if (loginWithGoogle) {
            separatorText.setVisibility(View.VISIBLE);

            if (StoreTheme.getInstance().getUIFormat() == UIFormat.SQUARED) {
                googleLogin.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.ic_google_flat), null, null, null);
            }

            googleLogin.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Created on first use with profile and email scopes. enableAutoManage ties
                    // the client's connection to this activity's lifecycle, and later taps reuse
                    // the same client.
                    if (gApi == null) {
                        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
                                GoogleSignInOptions.DEFAULT_SIGN_IN)
                                .requestProfile()
                                .requestEmail()
                                .build();
                        gApi = new GoogleApiClient.Builder(LoginActivity.this)
                                .enableAutoManage(LoginActivity.this, null)
                                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                                .build();
                    }
                    type = LoginType.GOOGLE;
                    // The sign-in result arrives in onActivityResult under
                    // RESPONSE_LOGIN_FROM_GOOGLE.
                    Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(gApi);
                    startActivityForResult(signInIntent, RESPONSE_LOGIN_FROM_GOOGLE);


                }
            });
        } else {
            googleLogin.setVisibility(View.GONE);
        }

        // Requires both the flag and a Facebook app id, the same key onCreate needs to initialize
        // the SDK.
        if (loginWithFacebook && !TextUtils.isEmpty(StoreConfig.getKey(ConfigurationEnum.facebookId))) {
            separatorText.setVisibility(View.VISIBLE);
            facebookLoginButton.setVisibility(View.VISIBLE);
            facebookLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ExternalApis.INSTANCE.sendLoginWithFacebook();
                    type = LoginType.FACEBOOK;
                    // Read permissions are passed as one list element. The login result comes back
                    // through callbackManager in onActivityResult and reaches the callback
                    // registered below.
                    LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this,
                            Collections.singletonList("public_profile, email"));

                }
            });

            // The Facebook button text uses the Brazilian Portuguese locale, whatever the device
            // locale is.
            Locale locale = new Locale("pt", "BR");

            facebookLoginButton.setTextLocale(locale);

            // Success fetches the profile through registerFacebook. Cancel does nothing. An error
            // is logged and shown as a long toast.
            LoginManager.getInstance().registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {

                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            registerFacebook(loginResult);
                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onError(FacebookException exception) {
                            Log.d(LOG_TAG, "FBException: " + exception.getMessage());
                            Toast.makeText(getApplicationContext(), R.string.error_facebook_connection, Toast.LENGTH_LONG).show();
                        }
                    });
        } else {
            facebookLoginButton.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a loading dialog and marks the provider as Facebook. It then asks the Graph API for
     * the profile fields in requestFieldsFB and continues in the asynchronous callback.
     */
    private void registerFacebook(LoginResult loginResult) {
        showLoadingDialog(getResources().getString(R.string.message_retrieving_data));
        loginSocialType = BindExternalUserActivity.TYPE_FACEBOOK;
        GraphRequest request = GraphRequest.newMeRequest(
                loginResult.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        Gson g = new Gson();
                        // The raw response body, not the parsed JSONObject, is turned into fbgu
                        // with Gson.
                        fbgu = g.fromJson(response.getRawResponse(), FacebookGraphUser.class);

                        // Without an email the flow stops with a toast, since both stored and sent
                        // data are keyed by the email.
                        if (fbgu == null || TextUtils.isEmpty(fbgu.getEmail())) {
                            dismissLoadingDialog();
                            Toast.makeText(LoginActivity.this, R.string.facebook_email_error, Toast.LENGTH_LONG).show();
                            return;
                        }
                        // The picture URL is stored in the config's shared preferences under a key
                        // derived from the email, the same scheme registerGoogle uses for the
                        // Google photo.
                        String url = fbgu.getFacebookPicture().getFacebookData().getUrl();
                        if (!TextUtils.isEmpty(url)) {
                            SharedPreferences.Editor sharedEditor = null;
                            try {
                                sharedEditor = MibevelConfig.getInstance().getSharedPreferences(getApplicationContext()).edit();
                            } catch (GeneralSecurityException | IOException ex) {
                                ex.printStackTrace();
                            }
                            sharedEditor.putString(Methods.returnKeyProfilePicture(fbgu.getEmail()), url).apply();
                        }
                        // An empty picture URL only skips storing it; the login continues either
                        // way.
                        bindExternalUser(fbgu);
                    }
                });

        Bundle parameters = new Bundle();
        parameters.putString("fields", requestFieldsFB);
        request.setParameters(parameters);
        // The request runs asynchronously. The loading dialog stays up until performExternalLogin
        // or the email check dismisses it.
        request.executeAsync();
    }

    /**
     * Returns quietly for a cancelled sign-in, whether it shows as the status flag or as the
     * SIGN_IN_CANCELLED code, so backing out shows no error.
     */
    private void registerGoogle(GoogleSignInResult result) {
        if (result.getStatus().isCanceled() || result.getStatus().getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
            return;
        }
        if (result.isSuccess()) {
            loginSocialType = BindExternalUserActivity.TYPE_GOOGLE;

            GoogleSignInAccount acct = result.getSignInAccount();

            if (acct == null) {
                Toast.makeText(this, R.string.login_google_fail, Toast.LENGTH_SHORT).show();
                return;
            }
            showLoadingDialog(getString(R.string.message_retrieving_data));
            // Signs the Google client out once the account data is in hand, so a later tap starts
            // a new sign-in instead of reusing this one.
            if (gApi != null) Auth.GoogleSignInApi.signOut(gApi);

            // The photo URL is saved only when the account has one; a storage exception is printed
            // and the login goes on.
            if (acct.getPhotoUrl() != null) {
                try {
                    MibevelConfig.getInstance().getSharedPreferences(this).edit()
                            .putString(Methods.returnKeyProfilePicture(acct.getEmail()),
                                    acct.getPhotoUrl().toString()).apply();
                } catch (GeneralSecurityException | IOException e) {
                    e.printStackTrace();
                }
            }

            // Builds the external-login body from the Google account. Unlike the Facebook path, it
            // sends the Google id with no birth date or gender.
            RegisterClientBody gu = new RegisterClientBody();
            gu.setEmail(acct.getEmail());
            gu.setFirstName(acct.getGivenName());
            gu.setLastName(acct.getFamilyName());
            gu.setGoogleId(acct.getId());
            performExternalLogin(gu);
        } else {
            Toast.makeText(this, R.string.error_message_unexpected, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * If a client with a token is already stored, only the Facebook id is linked to that client's
     * email and token. Otherwise the Facebook profile data is sent to register or log in.
     */
    private void bindExternalUser(FacebookGraphUser user) {
        ClientData client = ClientUtils.get();
        RegisterClientBody data = new RegisterClientBody();

        if (client != null
                && !TextUtils.isEmpty(client.getToken())) {
            data.setEmail(client.getEmail());
            data.setFacebookId(user.getId());
            data.setToken(client.getToken());
        } else {
            if (TextUtils.isEmpty(user.getEmail())) {
                return;
            }
            data.setEmail(user.getEmail());
            data.setFirstName(user.getFirstName());
            data.setLastName(user.getLastName());
            data.setBirthDate(user.getBirthday());
            data.setGender(user.getGender());
            data.setFacebookId(user.getId());
        }
        performExternalLogin(data);
    }

    /**
     * userToLogin is reset first so a previous attempt's client cannot reach the cart callbacks. A
     * validated client goes straight to setClient; an unvalidated one goes to the bind screen with
     * loginSocialType.
     */
    private void performExternalLogin(RegisterClientBody data) {
        userToLogin = null;
        ClientService.getInstance(this).performExternalLogin(data, new ClientCallback.ClientReturn() {
            @Override
            public void returnSuccess(ClientData client) {
                // Logs out of Facebook on every success, Google logins included, so the next
                // Facebook tap starts a fresh session (a store without Facebook has no session).
                if (FacebookSdk.isInitialized()) LoginManager.getInstance().logOut();
                if (client.isValidated()) {
                    setClient(client, false);
                } else {
                    startTinder(client);
                }
            }

            @Override
            public void returnError(MibevelError mibevelError) {
                dismissLoadingDialog();
                showError(mibevelError);
            }
        });
    }

    /**
     * Shows a loading dialog, keeps the client in userToLogin and sets the global client token. If
     * no cart is stored, one is fetched first and setClient is called again.
     */
    protected void setClient(final ClientData clientData, boolean doRequiredRedirect) {
        showLoadingDialog();
        userToLogin = clientData;
        MibevelServiceConfig.setClientToken(clientData.getToken());
        if (cartManager.getCart() == null) {
            // The retry always passes doRequiredRedirect false, so the home redirect asked for by
            // doNormalLogin does not happen on this path.
            br.com.mibevel.cart.manager.CartManager.INSTANCE.forceGetCart(new ServiceObserver<Cart>(Cart.class) {
                @Override
                public void onSuccess(Cart cart) {
                    ExternalApis.INSTANCE.sendAddAddress(cart.getShipping().getAvailableAddresses());
                    setClient(clientData, false);
                }

                @Override
                public void onError(MibevelError mibevelError) {
                    dismissLoadingDialog();
                    showError(mibevelError);
                }
            });
        } else {
            // The addClient request carries the stored cart id and the new token.
            final AddClient addClientBody = new AddClient();
            addClientBody.setCartId(cartManager.getCartId());
            addClientBody.setToken(clientData.getToken());

            // Client validation is skipped only while addClient is in flight. Both branches of
            // addClientReturn turn it back off.
            CartClientManager.Companion.getInstance().setSkipClientValidation(true);
            CartService.getInstance().addClient(addClientBody, addClientReturn);
            // The home redirect fires as soon as the request is sent, without waiting for the
            // addClient response.
            if (doRequiredRedirect) {
                redirectToHome();
            }
        }
    }

    /**
     * On success the login is completed and the cart's available addresses are reported. On
     * failure the skip flag is reset and the error takes the same path as a failed removal.
     */
    final CartCallback.CartReturn addClientReturn = new CartCallback.CartReturn() {
        @Override
        public void returnSuccess(Cart cart) {
            onCartReturnSuccess(cart);
            CartClientManager.Companion.getInstance().setSkipClientValidation(false);
            ExternalApis.INSTANCE.sendAddAddress(cart.getShipping().getAvailableAddresses());
        }

        @Override
        public void returnError(MibevelError error) {
            CartClientManager.Companion.getInstance().setSkipClientValidation(false);
            removeClientReturn.returnError(error);
        }
    };

    /**
     * Success means the client was detached from the cart. The token is cleared and the returned
     * cart saved, so the device is back to a logged-out cart.
     */
    final CartCallback.CartReturn removeClientReturn = new CartCallback.CartReturn() {
        @Override
        public void returnSuccess(Cart cart) {
            MibevelServiceConfig.setClientToken(null);
            cartManager.saveCart(cart);
            dismissLoadingDialog();
        }

        @Override
        public void returnError(MibevelError error) {
            dismissLoadingDialog();
            // Errors are sorted in order. A negative code uses the general error display. An HTTP
            // 4xx, such as 403, opens the blocked-client screen for userToLogin. Anything else
            // shows a toast only when it has a message.
            if (error.getCode() < 0) {
                showError(error);
            } else if (error.getHttpCode() >= 400 && error.getHttpCode() < 500) {
                startUnlockUser(userToLogin);
            } else if (!TextUtils.isEmpty(error.getMessage())) {
                showToast(error);
            }
        }
    };

    private void redirectToHome() {
        RedirectController.redirect(this, ModuleName.HOME);
    }


    /**
     * Toggles between masked and plain text and swaps the eye icon. The cursor position is saved
     * first and restored after the transformation changes.
     */
    private void showPassword() {
        int selectedPoint = password.getSelectionEnd();
        if (showPassword) {
            showPassword = false;
            btnShowPassword.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_mostrar_senha_on, null));
            password.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            showPassword = true;
            btnShowPassword.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_mostrar_senha_off, null));
            password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        password.setSelection(selectedPoint);
    }

    /*
     * Login com username e senha
     */
    private void doNormalLogin() {
        // The email is stored in MibevelConfig and the account manager before the request, so it is
        // kept even if the login fails.
        LoginBody loginBody = new LoginBody();
        // The email and password are sent as typed, without trimming.
        loginBody.setEmail(username.getText().toString());
        loginBody.setPassword(password.getText().toString());
        MibevelConfig.clientEmail = username.getText().toString();

        MibevelAccountManager mibevelAccountManager = new MibevelAccountManager(LoginActivity.this);
        mibevelAccountManager.addEmail(username.getText().toString());

        showLoadingDialog();
        KeyboardHelper.hide(LoginActivity.this, toolbar);
        // A validated client has its external user id set. setClient then redirects home only when
        // login is required. An unvalidated client goes to the confirm screen, and an error shows
        // a dialog with the translated message.
        ClientService.getInstance(this).userLogin(loginBody, new ClientCallback.ClientReturn() {
            @Override
            public void returnSuccess(ClientData clientData) {
                if (clientData.isValidated()) {
                    ExternalApis.INSTANCE.setExternalUserId(clientData);
                    setClient(clientData, LoginUtils.INSTANCE.requiredLogin());
                } else {
                    startConfirmClientActivity(clientData);
                }
            }

            @Override
            public void returnError(MibevelError mibevelError) {
                dismissLoadingDialog();
                showDialogError(MibevelErrorMessage.getMessage(LoginActivity.this, mibevelError));
            }
        });
    }

    //region private methods :-)
    private void startLoginPin() {
        // Started for a result; the PIN screen returns the client under KEY_RESPONSE_CLIENT with
        // RESPONSE_PIN_LOGIN.
        startActivityForResult(new Intent(this, LoginPinActivity.class), RESPONSE_PIN_LOGIN);
    }

    /**
     * With external registration configured, a valid ExternalURL opens LoginExternalActivity
     * without a result; an invalid or missing URL shows a toast instead. Without the setting, the
     * register-client module opens with RESPONSE_REGISTER_CLIENT.
     */
    private void startCreateAccount() {

        if (externalRegisterLogin != null) {
            if (externalRegisterLogin.get("ExternalURL") != null &&
                    URLUtil.isValidUrl(externalRegisterLogin.get("ExternalURL"))) {
                startActivity(new Intent(this, LoginExternalActivity.class));
                return;
            } else {
                Toast.makeText(this, getContext().getString(R.string.activity_login_activity_error_external_url), Toast.LENGTH_LONG).show();

            }
        } else {
            RedirectController.redirect(this, ModuleName.REGISTER_CLIENT, RESPONSE_REGISTER_CLIENT, null);
        }
    }

    /**
     * @param isResetPassword: <code>Boolean</code> indica se é redefinição de senha
     */
    private void startForgetPassword(final Boolean isResetPassword) {
        // The flag picks the screen. Both are started for a result, which comes back as
        // RESPONSE_RECOVERY_PASSWORD.
        if (getResources().getBoolean(R.bool.MIBEVEL_ENABLE_RESET_PASSWORD)) {
            // The reset screen gets the literal "RESETPASS" extra, while the recovery screen uses
            // its own RESETPASS constant.
            final Intent intent = new Intent(this, ClientResetPasswordActivity.class);
            if (isResetPassword)
                intent.putExtra("RESETPASS", true);
            startActivityForResult(intent, RESPONSE_RECOVERY_PASSWORD);
        } else {
            final Intent intent = new Intent(this, RecoveryPasswordActivity.class);
            if (isResetPassword)
                intent.putExtra(RecoveryPasswordActivity.RESETPASS, true);
            startActivityForResult(intent, RESPONSE_RECOVERY_PASSWORD);
        }
    }

    /**
     * Sends the unvalidated client as JSON and marks that it came from login. The dialog is
     * dismissed because this screen then waits for RESPONSE_CONFIRM_CLIENT.
     */
    private void startConfirmClientActivity(final ClientData data) {
        final Intent intent = new Intent(getApplicationContext(), ConfirmClientActivity.class);
        intent.putExtra("SP_CONFIRM_FROM_LOGIN", true);
        intent.putExtra("clientData", new Gson().toJson(data));

        dismissLoadingDialog();
        startActivityForResult(intent, RESPONSE_CONFIRM_CLIENT);
    }

    /**
     * Opens BindExternalUserActivity with the provider code set by registerFacebook or
     * registerGoogle and the returned client as JSON. It comes back under RESPONSE_EXTERNAL_BIND.
     */
    private void startTinder(final ClientData client) {
        final Intent intent = new Intent(this, BindExternalUserActivity.class);
        intent.putExtra("type", loginSocialType);
        intent.putExtra("client", new Gson().toJson(client));

        dismissLoadingDialog();
        startActivityForResult(intent, RESPONSE_EXTERNAL_BIND);
    }

    /**
     * The blocked-client screen's answer is handled under RESPONSE_ACCESS_DENIED. OK completes the
     * login with the repository cart, and any other result detaches the client.
     */
    private void startUnlockUser(final ClientData clientData) {
        final Intent intent = new Intent(this, BlockedClientActivity.class);
        intent.putExtra("client", new Gson().toJson(clientData));
        startActivityForResult(intent, RESPONSE_ACCESS_DENIED);
    }
    //endregion

    private void showDialogError(String errorMessage) {
        // Error dialog used only for email and password login failures; the other paths use
        // showError or toasts.
        MibevelDialog dialog = new MibevelDialog(LoginActivity.this, MibevelDialog.Type.ERROR);
        dialog.setTitle(R.string.login_fail_title);
        dialog.setDescription(errorMessage);
        dialog.setOkText(R.string.login_fail_positive_button);
        dialog.show();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Finishes a login once the client is on the cart. It clears both stored credit cards, then
     * saves the cart and userToLogin and registers the device. After that it sends the success
     * event, shows a welcome toast and finishes with RESULT_OK.
     */
    protected void onCartReturnSuccess(Cart cart) {
        CardController.getInstance().setCreditCard1(null);
        CardController.getInstance().setCreditCard2(null);

        cartManager.saveCart(cart);
        ClientUtils.save(userToLogin);
        DeviceUtil.addDevice(LoginActivity.this, userToLogin);
        // For example, a Google tap sets type to GOOGLE, which sends the Google success event.
        // EMAIL and any unknown value fall through to the email event.
        switch (type) {
            case PIN:
                ExternalApis.INSTANCE.sendLoginWithPinSuccess();
                break;
            case FACEBOOK:
                ExternalApis.INSTANCE.sendLoginWithFacebookSuccess();
                break;
            case GOOGLE:
                ExternalApis.INSTANCE.sendLoginWithGoogleSuccess();
                break;
            case EMAIL:
            default:
                ExternalApis.INSTANCE.sendLoginWithEmailSuccess();
                break;
        }
        if (cart.getClient() != null) {
            ExternalApis.INSTANCE.sendAddClient(cart.getClient());
        }
        dismissLoadingDialog();

        // The welcome uses the email when the first name is null, as an external login may return
        // no name.
        if (userToLogin.getFirstName() == null) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_welcome, userToLogin.getEmail()), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_welcome, userToLogin.getFirstName()), Toast.LENGTH_LONG).show();
        }

        setResult(Activity.RESULT_OK);

        // Some stores also go home after login. The screen finishes in either case.
        if (StoreConfig.getBoolean(ConfigurationEnum.setLoginFlowByEmailQuery))
            redirectToHome();

        finish();
    }

    @Override
    public void onBackPressed() {
        // When login is required, back does nothing, so the screen closes only through a
        // successful login or onResume seeing a logged-in client.
        if (!required)
            super.onBackPressed();
    }

    /**
     * Login path chosen by the user; it decides which success event onCartReturnSuccess sends.
     */
    private enum LoginType {
        EMAIL, PIN, FACEBOOK, GOOGLE;
    }
}
