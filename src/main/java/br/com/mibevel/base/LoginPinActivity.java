/*
 * Logs a user in with a one-time code that the server sends to the e-mail they type. A valid
 * address (on leaving the field, or on tapping either resend control) triggers sendPin, and only a
 * successful send unlocks the code field and the resend link. Submitting posts the e-mail and code
 * to userLogin. On success the screen returns the client as JSON and closes. The lastEmail field
 * is the state shared between the e-mail checks and sendPin, so that a code is not requested twice
 * for an unchanged address.
 */
package br.com.mibevel.base;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import br.com.mibevel.base.model.LoginOptionData;
import br.com.mibevel.base.utils.Methods;
import br.com.mibevel.base.utils.MibevelErrorMessage;
import br.com.mibevel.base.utils.ToolbarActivityHelper;
import br.com.mibevel.clientpresenter.ClientCallback;
import br.com.mibevel.clientpresenter.ClientService;
import br.com.mibevel.externalapis.ExternalApis;
import br.com.mibevel.provider.enumeration.ConfigurationEnum;
import br.com.mibevel.provider.model.ClientData;
import br.com.mibevel.provider.model.LoginBody;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.service.singleton.StoreConfig;
import br.com.mibevel.utils.ui.dialog.MibevelDialog;
import br.com.mibevel.utils.ui.widget.MibevelEditText;

import com.google.gson.Gson;

/**
 * Description:
 * Class that handles login with a PIN code sent by e-mail.
 */
public class LoginPinActivity extends ToolbarActivityHelper {

    /**
     * The e-mail and code inputs, the two buttons and the resend link are bound once in onCreate
     * and read by the checks and requests below.
     */
    private MibevelEditText email, codigo;
    private Button btn_reenviar_codigo, btn_enviar;
    private View resend_pin_code_again;
    /**
     * The last address a code was requested for. It starts empty, so the first valid address
     * always triggers a send.
     */
    private String lastEmail = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_pin);
        setTitle(getResources().getString(R.string.title_login_pin));
        setDisplayHomeAsUpEnabled(true);

        // FLAG_SECURE keeps this window out of screenshots and non-secure displays while the code
        // is on screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        email = findViewById(R.id.email_for_login);
        codigo = findViewById(R.id.codigo_login_pin);
        btn_reenviar_codigo = findViewById(R.id.resend_pin_code);
        btn_enviar = findViewById(R.id.enviar_login_pin);
        resend_pin_code_again = findViewById(R.id.resend_pin_code_again);

        // The code field and resend link stay disabled until sendPin succeeds.
        enableButtons(false);

        // Both resend controls pass force, so they request a new code even for the address already
        // used.
        btn_reenviar_codigo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkEmailField(true);
            }
        });

        resend_pin_code_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkEmailField(true);
            }
        });

        email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    checkEmailField();
                }
            }
        });

        btn_enviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkPinField();
            }
        });

        // The send button becomes enabled on any edit of the code, including clearing it;
        // checkPinField still rejects an empty code.
        codigo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                btn_enviar.setEnabled(true);
            }
        });

        email.requestFocus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Initialize here and dispose in onPause so external tracking is only active while the
        // screen is in front.
        ExternalApis.INSTANCE.initialize(this);
        ExternalApis.INSTANCE.sendScreen(this, getString(R.string.screen_name_login_pin));
    }

    @Override
    protected void onPause() {
        super.onPause();
        Methods.hideKeyboard(this, email);
        ExternalApis.INSTANCE.dispose(this);
    }

    /**
     * Both fields are checked before returning, so both errors can show at once. The e-mail is
     * only checked for being non-empty here, because its format was checked when the code was
     * requested.
     */
    private void checkPinField() {
        Boolean isDataValid = true;

        if (TextUtils.isEmpty(email.getText().toString())) {
            email.setError(getResources().getString(R.string.error_invalid_email_format));
            isDataValid = false;
        } else {
            email.setError(null);
        }

        if (TextUtils.isEmpty(codigo.getText().toString())) {
            codigo.setError(getResources().getString(R.string.status_please_inform_code));
            isDataValid = false;
        } else {
            codigo.setError(null);
        }

        if (isDataValid) {
            validatePin(codigo.getText().toString());
        }
    }

    private void checkEmailField() {
        checkEmailField(false);
    }

    /**
     * An invalid or empty address only sets an error and never sends a request.
     */
    private void checkEmailField(boolean force) {
        if (!TextUtils.isEmpty(email.getText().toString()) &&
                Patterns.EMAIL_ADDRESS.matcher(email.getText().toString()).matches()) {

            if (force || !lastEmail.equals(email.getText().toString())) {
                // lastEmail is updated before the request finishes; a failed send clears it, so
                // the same address is sent again on the next check.
                lastEmail = email.getText().toString();
                email.setSuccess(true);
                sendPin();
            } else {
                email.setSuccess(true);
            }
        } else {
            email.setError(getResources().getString(R.string.error_invalid_email_format));
        }
    }

    private void sendPin() {
        // The loading dialog is dismissed in both callbacks below.
        showLoadingDialog();

        LoginBody body = new LoginBody();
        body.setEmail(email.getText().toString());
        ClientService.getInstance(this).sendPin(body, new ClientCallback.StringReturn() {
            @Override
            public void returnSuccess(String value) {
                dismissLoadingDialog();
                // Unlocks the code field and resend link and moves focus there for typing the
                // received code.
                enableButtons(true);
                codigo.requestFocus();
                Toast.makeText(getApplicationContext(), getContext().getString(R.string.activity_login_pin_new_code_sucess_send), Toast.LENGTH_LONG).show();

            }

            @Override
            public void returnError(MibevelError error) {
                dismissLoadingDialog();
                lastEmail = "";
                email.setSuccess(false);
                enableButtons(false);
                // A 400 shows the server's own message in a dialog; other failures show a mapped
                // message as a toast.
                if (error.getHttpCode() == 400) {
                    handlerError(error);
                } else {
                    Toast.makeText(LoginPinActivity.this, MibevelErrorMessage.getMessage(LoginPinActivity.this, error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void validatePin(String pin) {
        // Reads the current e-mail text, which may differ from the address the code was sent to if
        // the user edited it afterwards.
        Methods.hideKeyboard(LoginPinActivity.this, email);
        showLoadingDialog();
        LoginBody body = new LoginBody();
        body.setEmail(email.getText().toString());
        body.setPin(pin);

        ClientService.getInstance(this).userLogin(body, new ClientCallback.ClientReturn() {
            @Override
            public void returnSuccess(ClientData clientData) {
                ExternalApis.INSTANCE.setExternalUserId(clientData);
                // The loading dialog stays up on success and is dismissed in getClientReturn just
                // before the screen finishes.
                getClientReturn(clientData);
            }

            @Override
            public void returnError(MibevelError error) {
                dismissLoadingDialog();

                // A 400 is treated as a wrong code and shows a fixed message rather than the
                // server's.
                if (error.getHttpCode() == 400) {
                    errorValidatePin();
                } else {
                    Toast.makeText(LoginPinActivity.this, MibevelErrorMessage.getMessage(LoginPinActivity.this, error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void handlerError(MibevelError error) {
        MibevelDialog dialog = new MibevelDialog(this, MibevelDialog.Type.ERROR);
        dialog.setTitle(R.string.login_fail_title);
        dialog.setDescription(error.getMessage());
        dialog.setOkText(R.string.login_fail_positive_button);
        dialog.show();
    }

    private void errorValidatePin() {

        MibevelDialog dialog = new MibevelDialog(this, MibevelDialog.Type.ERROR);
        dialog.setTitle(R.string.login_fail_title);
        dialog.setDescription(R.string.activity_login_pin_new_code_error_validate_pin);
        dialog.setOkText(R.string.taok);
        dialog.show();
    }

    /**
     * The caller receives the client serialized with Gson under the "client" extra, together with
     * RESULT_OK.
     */
    private void getClientReturn(ClientData clientData) {
        Intent result = new Intent();
        result.putExtra("client", new Gson().toJson(clientData));
        this.setResult(RESULT_OK, result);
        dismissLoadingDialog();
        finish();
    }

    /**
     * Toggles only the code field and the resend link; the send button is driven by the code
     * field's text watcher.
     */
    private void enableButtons(Boolean enable) {
        codigo.setEnabled(enable);
        resend_pin_code_again.setEnabled(enable);
    }

    @Override
    public void onBackPressed() {
        // Reads the login options from stored configuration on each back press.
        LoginOptionData dataLoginTypes = new Gson().fromJson(StoreConfig.getJson(ConfigurationEnum.configTypesLogin), LoginOptionData.class);

        // Back is only honoured when e-mail and password, Google or Facebook login is enabled;
        // with PIN as the only option the press is ignored.
        if (dataLoginTypes.getLoginWithEmailAndPasswrd() || dataLoginTypes.getLoginWithGoogle() || dataLoginTypes.getLoginWithFacebook()) {
            super.onBackPressed();
        }
    }
}
