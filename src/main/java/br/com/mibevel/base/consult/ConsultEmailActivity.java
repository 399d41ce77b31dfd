/*
 * Checks an e-mail against the backend before the login, and the approved flag of the ConsultEmail
 * reply picks the next step. A loading dialog is shown while the query runs and is dismissed on
 * both replies. LoginActivity is started for a result, and an OK result closes this screen too.
 */
package br.com.mibevel.base.consult;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.widget.EditText;

import br.com.mibevel.base.LoginActivity;
import br.com.mibevel.base.R;
import br.com.mibevel.base.utils.Methods;
import br.com.mibevel.clientpresenter.ClientCallback;
import br.com.mibevel.clientpresenter.ClientService;
import br.com.mibevel.controller.enumeration.ModuleName;
import br.com.mibevel.provider.model.ConsultEmail;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.redirect.RedirectController;
import br.com.mibevel.utils.base.ClientUtils;
import br.com.mibevel.utils.ui.MibevelBaseActivity;
import br.com.mibevel.utils.ui.dialog.MibevelDialog;

/**
 * First step of the login flow by e-mail query (config setLoginFlowByEmailQuery): an approved
 * client goes on to LoginActivity, an unknown e-mail to the registration, and a client not yet
 * approved is told so.
 */
public class ConsultEmailActivity extends MibevelBaseActivity {

    /**
     * Request code for the LoginActivity start, matched in onActivityResult.
     */
    private static final int REQUEST_LOGIN = 1;

    private EditText email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consult_email);
        setTitle(R.string.title_activity_consult_email);

        email = findViewById(R.id.consult_email_field);
        // Registration saves the e-mail before sending the client back here.
        if (ClientUtils.getEmail() != null) {
            email.setText(ClientUtils.getEmail());
        }
        findViewById(R.id.consult_email_button).setOnClickListener(v -> consult());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // LoginActivity opens home itself in this flow.
        if (requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK) {
            // Finishing removes this step from the back stack; any other result keeps the screen
            // open for another e-mail.
            finish();
        }
    }

    private void consult() {
        // The text is read once, used both for the check and for the query, and saved only if the
        // client turns out to be approved.
        final String address = email.getText().toString();
        if (!Patterns.EMAIL_ADDRESS.matcher(address).matches()) {
            email.setError(getString(R.string.error_invalid_email_format));
            return;
        }
        email.setError(null);
        Methods.hideKeyboard(this, email);
        showLoadingDialog();

        ClientService.getInstance().consultEmail(address, new ClientCallback.ConsultEmailReturn() {
            @Override
            public void returnSuccess(ConsultEmail result) {
                dismissLoadingDialog();
                // A missing result or a missing approved flag is taken as an unknown e-mail and
                // sent to the registration module through RedirectController.
                if (result == null || result.getApproved() == null) {
                    RedirectController.redirect(ConsultEmailActivity.this, ModuleName.REGISTER_CLIENT);
                } else if (result.getApproved()) {
                    // LoginActivity fills its e-mail field with the saved one.
                    ClientUtils.saveEmail(address);
                    startActivityForResult(new Intent(ConsultEmailActivity.this, LoginActivity.class), REQUEST_LOGIN);
                } else {
                    // Not approved: an information dialog is shown, and the screen stays open for
                    // another e-mail.
                    MibevelDialog dialog = new MibevelDialog(ConsultEmailActivity.this, MibevelDialog.Type.INFORMATION);
                    dialog.setTitle(R.string.consult_email_not_approved_title);
                    dialog.setDescription(R.string.consult_email_not_approved);
                    dialog.show();
                }
            }

            @Override
            public void returnError(MibevelError error) {
                // An error only dismisses the loading dialog and shows the error; nothing is
                // saved.
                dismissLoadingDialog();
                showError(error);
            }
        });
    }
}
