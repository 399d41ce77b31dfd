/*
 * Collects a free-text problem description and posts it through the environment service as a
 * BugReport. Sending first checks for non-blank text, then disables the send button until the
 * service answers: success shows a toast and closes the dialog, while failure re-enables sending
 * and shows the error's message in a toast.
 */
package br.com.mibevel.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import br.com.mibevel.base.R;
import br.com.mibevel.base.utils.MibevelErrorMessage;
import br.com.mibevel.environmentpresenter.EnvironmentCallback;
import br.com.mibevel.environmentpresenter.EnvironmentService;
import br.com.mibevel.provider.model.BugReport;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.ReturnMessage;

/**
 * Lets the user describe a problem and sends it as a bug report.
 */
public class ReportBugDialog extends Dialog {

    private final EditText description;
    private final Button send;

    public ReportBugDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_report_bug);
        if (getWindow() != null) {
            // Stretches the dialog to the full width with a height that wraps its content; the
            // window can be null, hence the check.
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        description = findViewById(R.id.report_bug_description);
        send = findViewById(R.id.report_bug_send);
        findViewById(R.id.report_bug_cancel).setOnClickListener(v -> dismiss());
        send.setOnClickListener(v -> sendReport());
    }

    private void sendReport() {
        // Text made only of whitespace is rejected with an inline error on the field, and nothing
        // is sent.
        if (TextUtils.isEmpty(description.getText().toString().trim())) {
            description.setError(getContext().getString(R.string.report_bug_description_required));
            return;
        }
        // Disabled while the report is on its way, so one tap sends one report.
        send.setEnabled(false);

        BugReport report = new BugReport();
        // The untrimmed text is sent, so leading and trailing spaces reach the report.
        report.setDescription(description.getText().toString());
        EnvironmentService.getInstance(getContext()).bugReport(report, new EnvironmentCallback.MessageReturn() {
            @Override
            public void returnSuccess(ReturnMessage message) {
                Toast.makeText(getContext(), R.string.report_bug_sent, Toast.LENGTH_LONG).show();
                dismiss();
            }

            @Override
            public void returnError(MibevelError error) {
                // Re-enabled so the user can try again after a failure.
                send.setEnabled(true);
                Toast.makeText(getContext(), MibevelErrorMessage.getMessage(getContext(), error), Toast.LENGTH_LONG).show();
            }
        });
    }
}
