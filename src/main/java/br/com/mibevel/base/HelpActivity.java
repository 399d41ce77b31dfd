/*
 * Crash screen: it logs the stack trace passed in the intent, then offers feedback, restart or
 * close. The feedback button opens ReportBugDialog when a network is available and otherwise just
 * closes. Restart launches the app's launch activity and closes this screen.
 */
package br.com.mibevel.base;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.mibevel.base.dialog.ReportBugDialog;
import br.com.mibevel.base.utils.Methods;
import br.com.mibevel.service.singleton.StoreTheme;

public class HelpActivity extends AppCompatActivity {

    ImageView btn_close;
    Button btn_feedback;
    Button btn_reset;
    TextView tv_app_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The store theme is set up before super.onCreate, and the window feature is requested
        // before any content is set, as Android requires.
        StoreTheme.init(this);

        supportRequestWindowFeature(1);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_crash);

        if(getIntent() != null && getIntent().hasExtra("ExceptionHandler_TRACE")) {
            String crashTrace = getIntent().getStringExtra("ExceptionHandler_TRACE");
            if (crashTrace != null) {
                // Because the regex tries \r\n before \n or \r, a Windows line break counts as one
                // break and does not add an empty entry between trace lines.
                String[] lines = crashTrace.split("\\r\\n|\\n|\\r");
                for (String line : lines) {
                    Log.e("AppCrash", line);
                }
            }
        }

        btn_feedback = (Button) findViewById(R.id.btn_feedback);
        btn_reset = (Button) findViewById(R.id.btn_reset);
        tv_app_name = (TextView) findViewById(R.id.tv_app_name);
        btn_close = (ImageView) findViewById(R.id.btn_close);

        tv_app_name.setText(getString(R.string.app_name));

        // The label reflects connectivity only at creation. The click handler checks again, so the
        // action follows the current state even if the label is out of date.
        if (Methods.isNetworkConnected(this)) {
            btn_feedback.setText(R.string.txt_send_feedback);
        } else {
            btn_feedback.setText(R.string.txt_close);
        }

        btn_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Methods.isNetworkConnected(HelpActivity.this)) {
                    Dialog dialog = new ReportBugDialog(HelpActivity.this);
                    dialog.setOwnerActivity(HelpActivity.this);
                    dialog.show();
                } else {
                    finish();
                }
            }
        });

        btn_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the app's launch activity and closes this screen, which restarts the user
                // flow.
                Intent i = getPackageManager().
                        getLaunchIntentForPackage(getPackageName());
                startActivity(i);
                finish();
            }
        });

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
