/*
 * Lets a user confirm linking an external sign-in account by typing a verification PIN sent to the
 * client's email. onCreate reads the client as JSON from the launching Intent, picks the icon and
 * title from the bind type, and wires the resend, confirm and keyboard-done actions. validatePin
 * sends the email and PIN through ClientService.validateClient and, on success, hands the
 * validated client back to the caller as JSON with RESULT_OK. reSendPin asks ClientService.sendPin
 * for a new code, and both requests show the loading dialog first and dismiss it in every
 * callback.
 */
package br.com.mibevel.base;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.mibevel.base.utils.Methods;
import br.com.mibevel.base.utils.MibevelErrorMessage;
import br.com.mibevel.base.utils.ToolbarActivityHelper;
import br.com.mibevel.clientpresenter.ClientCallback;
import br.com.mibevel.clientpresenter.ClientService;
import br.com.mibevel.externalapis.ExternalApis;
import br.com.mibevel.provider.model.ClientData;
import br.com.mibevel.provider.model.LoginBody;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.service.singleton.StoreTheme;
import br.com.mibevel.utils.ui.dialog.MibevelDialog;
import br.com.mibevel.utils.ui.widget.MibevelEditText;

import com.google.gson.Gson;

public class BindExternalUserActivity extends ToolbarActivityHelper {

    /**
     * The same key names the JSON client extra read on launch and the one written into the result
     * Intent.
     */
    public static final String KEY_CLIENT = "client";
    public static final String KEY_TYPE = "type";

    /**
     * Any bind type other than these two matches neither switch case, so the layout's own icon and
     * title stay unchanged.
     */
    public static final int TYPE_GOOGLE = 0;
    public static final int TYPE_FACEBOOK = 1;

    /**
     * Set once in onCreate and non-null after its checks pass; validatePin and reSendPin read its
     * email.
     */
    private ClientData client;
    private MibevelEditText pin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_external_user);
        setDisplayHomeAsUpEnabled(true);

        // Without the client extra nothing can be validated, so the screen closes; the return
        // stops the rest of setup from running.
        if (getIntent() == null || !getIntent().hasExtra(KEY_CLIENT)) {
            Toast.makeText(this, R.string.error_message_unexpected, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // Gson returns null for a null JSON string, which is what getStringExtra yields when the
        // extra is not a String.
        client = new Gson().fromJson(getIntent().getStringExtra(KEY_CLIENT), ClientData.class);
        if (client == null) {
            Toast.makeText(this, R.string.error_message_unexpected, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // An absent extra falls back to the Google layout.
        int bind = TYPE_GOOGLE;
        if (getIntent().hasExtra(KEY_TYPE)) {
            bind = getIntent().getIntExtra(KEY_TYPE, TYPE_GOOGLE);
        }


        switch (bind) {
            case TYPE_FACEBOOK:
                ((ImageView) findViewById(R.id.bind_external_user_type)).setImageResource(R.drawable.ic_facebook_bind);
                setTitle(R.string.title_activity_bind_external);
                break;

            case TYPE_GOOGLE:
                ((ImageView) findViewById(R.id.bind_external_user_type)).setImageResource(R.drawable.google_icon);
                setTitle(R.string.label_login_with_google_account);
                break;
        }

        findViewById(R.id.bind_external_user_resend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reSendPin();
            }
        });

        // The themed primary color is used here for the button and again below to tint the profile
        // icon.
        findViewById(R.id.bind_external_user_go).setBackgroundColor(StoreTheme.getInstance(this).getMibevelTheme().getButtonPrimaryColor().getFormattedColor());
        findViewById(R.id.bind_external_user_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validatePin();
            }
        });

        pin = (MibevelEditText) findViewById(R.id.bind_external_user_code);
        // Only the Done action submits; returning false leaves the event unconsumed so the default
        // handling still runs.
        pin.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    validatePin();
                }
                return false;
            }
        });

        ImageView profileImage = (ImageView) findViewById(R.id.bind_external_user_profile);
        // mutate() gives this view its own drawable state, so the color filter does not spread to
        // other places using the same resource.
        Drawable icon = getResources().getDrawable(R.drawable.user_icon).mutate();
        icon.setColorFilter(StoreTheme.getInstance(this).getMibevelTheme().getButtonPrimaryColor().getFormattedColor(), PorterDuff.Mode.SRC_IN);
        profileImage.setImageDrawable(icon);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Initialized on every resume and disposed on every pause, so the pair brackets each
        // visible period.
        ExternalApis.INSTANCE.initialize(this);
        ExternalApis.INSTANCE.sendScreen(this, getString(R.string.screen_name_bind_external));
    }

    @Override
    protected void onPause() {
        ExternalApis.INSTANCE.dispose(this);
        super.onPause();
    }

    /**
     * Only an empty field is rejected locally; any other text is sent exactly as typed.
     */
    private void validatePin() {
        if (pin.getText().toString().isEmpty()) {
            pin.setError(getString(R.string.error_invalid_verification_code));
        } else {
            pin.setError(null);

            // Every callback path below calls dismissLoadingDialog, keeping the dialog from
            // staying open after the request ends.
            showLoadingDialog();
            LoginBody login = new LoginBody();
            login.setEmail(client.getEmail());
            login.setPin(pin.getText().toString());
            ClientService.getInstance(this).validateClient(login, new ClientCallback.ClientReturn() {
                @Override
                public void returnSuccess(ClientData client) {
                    Methods.hideKeyboard(BindExternalUserActivity.this, pin);
                    dismissLoadingDialog();
                    Intent intent = new Intent();
                    intent.putExtra(KEY_CLIENT, new Gson().toJson(client));
                    setResult(RESULT_OK, intent);
                    finish();
                }

                @Override
                public void returnError(MibevelError error) {
                    dismissLoadingDialog();
                    // A negative code takes the shared error-message path; otherwise HTTP 400
                    // gets its own feedback, and other HTTP codes use the shared error message.
                    if (error.getCode() < 0) {
                        Toast.makeText(BindExternalUserActivity.this, MibevelErrorMessage.getMessage(BindExternalUserActivity.this, error), Toast.LENGTH_LONG).show();
                    } else {
                        switch (error.getHttpCode()) {
                            // For HTTP 400 the server's message is shown in an error dialog when
                            // present; an empty message falls back to a generic retry toast.
                            case 400:
                                if (TextUtils.isEmpty(error.getMessage())) {
                                    Toast.makeText(BindExternalUserActivity.this, R.string.message_generic_error_try_again, Toast.LENGTH_LONG).show();
                                } else {
                                    MibevelDialog mibevelDialog = new MibevelDialog(BindExternalUserActivity.this, MibevelDialog.Type.ERROR);
                                    mibevelDialog.setTitle(R.string.login_fail_title);
                                    mibevelDialog.setDescription(error.getMessage());
                                    mibevelDialog.setOkText(R.string.login_fail_positive_button);
                                    mibevelDialog.show();
                                }
                                break;

                            default:
                                Toast.makeText(BindExternalUserActivity.this, MibevelErrorMessage.getMessage(BindExternalUserActivity.this, error), Toast.LENGTH_LONG).show();
                                break;
                        }
                    }
                }
            });
        }
    }

    private void reSendPin() {
        showLoadingDialog();

        // This local shadows the field, which is why the email is read through this.client.
        LoginBody client = new LoginBody();
        client.setEmail(this.client.getEmail());

        ClientService.getInstance(this).sendPin(client, new ClientCallback.StringReturn() {
            @Override
            public void returnSuccess(String str) {
                dismissLoadingDialog();
                // A non-empty reply string is shown to the user as is; null or empty is treated as
                // an unexpected error.
                if (str != null && !str.isEmpty()) {
                    Toast.makeText(BindExternalUserActivity.this, str, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(BindExternalUserActivity.this, R.string.error_message_unexpected, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void returnError(MibevelError error) {
                dismissLoadingDialog();
                Toast.makeText(BindExternalUserActivity.this, MibevelErrorMessage.getMessage(BindExternalUserActivity.this, error), Toast.LENGTH_LONG).show();
            }
        });
    }
}
