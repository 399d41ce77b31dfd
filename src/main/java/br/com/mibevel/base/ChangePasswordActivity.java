/*
 * Lets the signed-in client set a new password using a PIN sent to their e-mail. A PIN is
 * requested as soon as the screen is created and again from the resend button; the resendPin flag
 * makes only resend requests show the server response as a toast. Submitting validates the three
 * fields, then calls forgetPassword with the e-mail, PIN and new password; on success the returned
 * client data is saved, an analytics event is sent, and a success dialog closes the screen. The
 * window is marked secure so its contents stay out of screenshots and the recent-apps preview.
 */
package br.com.mibevel.base;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import br.com.mibevel.base.utils.MibevelErrorMessage;
import br.com.mibevel.base.utils.ToolbarActivityHelper;
import br.com.mibevel.clientpresenter.ClientCallback;
import br.com.mibevel.clientpresenter.ClientService;
import br.com.mibevel.externalapis.ExternalApis;
import br.com.mibevel.provider.model.ClientData;
import br.com.mibevel.provider.model.LoginBody;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.utils.base.ClientUtils;
import br.com.mibevel.utils.ui.dialog.MibevelDialog;
import br.com.mibevel.utils.ui.widget.MibevelEditText;

public class ChangePasswordActivity extends ToolbarActivityHelper {

    /**
     * Value sent with the recover-password analytics event to mark it as a change rather than a
     * recovery.
     */
    private static final String CHANGE_PASSWORD = "change";

    private MibevelEditText code;
    private MibevelEditText password;
    private MibevelEditText confirm_password;
    /**
     * Set by the resend button so the next successful PIN response is shown as a toast, then
     * cleared inside that success callback.
     */
    private boolean resendPin = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_password);
        setDisplayHomeAsUpEnabled(true);
        setTitle(getResources().getString(R.string.label_change_password));
        // FLAG_SECURE keeps the PIN and password fields from being captured in screenshots or
        // screen recordings.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        code = findViewById(R.id.pin_code);
        password = findViewById(R.id.new_password);
        confirm_password = findViewById(R.id.confirm_new_password);

        final TextView label = findViewById(R.id.change_password_requirements_label);
        label.setText(Html.fromHtml(getString(R.string.label_create_password_requirements)));

        findViewById(R.id.change_password_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performChangePasswordClick();
            }
        });

        findViewById(R.id.resend_pin_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resendPin = true;
                sendPin();
            }
        });

        confirm_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Consumes the Done action only when validation fails, keeping the keyboard up for
                // corrections; after a valid submission it returns false so the default Done
                // handling runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    return !performChangePasswordClick();
                }
                return false;
            }
        });

        // Initial request: resendPin is still false here, so a successful response shows no toast.
        sendPin();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ExternalApis.INSTANCE.initialize(this);
        ExternalApis.INSTANCE.sendScreen(this, getString(R.string.screen_name_recovery_password));
    }

    @Override
    protected void onPause() {
        ExternalApis.INSTANCE.dispose(this);
        super.onPause();
    }

    /**
     * Validates the form fields, showing an error on each invalid one.
     *
     * @return true if all fields are valid
     */
    private boolean checkFields() {
        // Every field is checked without stopping at the first failure, so all errors show at
        // once; for example, an empty code and mismatched passwords set both errors and return
        // false.
        boolean isValid = true;

        if (TextUtils.isEmpty(code.getText().toString())) {
            code.setError(getResources().getString(R.string.status_please_inform_code));
            isValid = false;
        } else {
            code.setError(null);
        }

        if (TextUtils.isEmpty(password.getText().toString())) {
            password.setError(getResources().getString(R.string.error_password_not_informed));
            isValid = false;
        } else {
            password.setError(null);
        }

        if (TextUtils.isEmpty(confirm_password.getText().toString())) {
            confirm_password.setError(getResources().getString(R.string.error_confirm_password_not_informed));
            isValid = false;
        } else {
            confirm_password.setError(null);
        }

        // The match check runs only when both password fields are filled, so an empty confirmation
        // keeps its not-informed error; "abc" against "abd" sets the mismatch error instead.
        if (!TextUtils.isEmpty(password.getText().toString()) && !TextUtils.isEmpty(confirm_password.getText().toString())) {
            if (!confirm_password.getText().toString().equals(password.getText().toString())) {
                confirm_password.setError(getResources().getString(R.string.error_passwords_dont_match));
                isValid = false;
            } else {
                confirm_password.setError(null);
            }
        }

        return isValid;
    }

    private void showSuccessDialog() {
        final MibevelDialog dialog = new MibevelDialog(this, MibevelDialog.Type.SUCCESS);
        dialog.setTitle(R.string.password_change_successfully);
        dialog.setOnOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK dismisses the dialog and finishes the activity, returning to the previous
                // screen.
                dialog.dismiss();
                ChangePasswordActivity.this.finish();
            }
        });
        dialog.show();
    }

    /**
     * Requests a PIN code for the current client's e-mail.
     */
    public void sendPin() {
        showLoadingDialog();

        LoginBody loginBody = new LoginBody();
        // The e-mail comes from the stored client, so no e-mail field is shown on this screen.
        loginBody.setEmail(ClientUtils.get().getEmail());

        ClientService.getInstance(this).sendPin(loginBody, new ClientCallback.StringReturn() {
            @Override
            public void returnSuccess(String response) {
                dismissLoadingDialog();
                if (resendPin) {
                    resendPin = false;
                    Toast.makeText(ChangePasswordActivity.this, response, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void returnError(MibevelError error) {
                dismissLoadingDialog();
                showMessageError(error);
            }
        });
    }

    private boolean performChangePasswordClick() {
        boolean isValid = this.checkFields();

        if (isValid) {
            showLoadingDialog(this);

            LoginBody loginBody = new LoginBody();
            loginBody.setEmail(ClientUtils.get().getEmail());
            loginBody.setPin(code.getText().toString());
            loginBody.setPassword(password.getText().toString());
            ClientService.getInstance(this).forgetPassword(loginBody, new ClientCallback.ClientReturn() {
                @Override
                public void returnSuccess(ClientData response) {
                    dismissLoadingDialog();

                    // Stores the client data returned by the server, replacing what ClientUtils
                    // held before.
                    ClientUtils.save(response);

                    ExternalApis.INSTANCE.sendRecoverPassword(ChangePasswordActivity.CHANGE_PASSWORD);
                    showSuccessDialog();
                }

                @Override
                public void returnError(MibevelError error) {
                    dismissLoadingDialog();
                    showMessageError(error);
                }
            });

            // True means the request was sent after validation passed, not that the password
            // change succeeded.
            return true;
        }


        return false;
    }

    /**
     * Show message error.
     *
     * @param error the error
     */
    public void showMessageError(MibevelError error) {
        Toast.makeText(this, MibevelErrorMessage.getMessage(this, error), Toast.LENGTH_SHORT).show();
    }
}
