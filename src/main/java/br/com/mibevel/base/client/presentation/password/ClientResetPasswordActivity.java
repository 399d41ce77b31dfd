package br.com.mibevel.base.client.presentation.password;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import br.com.mibevel.base.RecoveryPasswordActivity;

/**
 * The reset-password screen LoginActivity opens when MIBEVEL_ENABLE_RESET_PASSWORD is set. The
 * flow (PIN by e-mail, then the new password) is RecoveryPasswordActivity's, so this only hands it
 * the extras (RESETPASS) and any result the caller waits for, and closes.
 */
public class ClientResetPasswordActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, RecoveryPasswordActivity.class)
                .putExtras(getIntent())
                .addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
        finish();
    }
}
