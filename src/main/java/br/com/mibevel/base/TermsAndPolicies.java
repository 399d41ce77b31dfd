/*
 * Shows a web page whose title and URL arrive as intent extras, with a loading dialog that closes
 * when the page finishes. A missing or empty URL closes the dialog and finishes the screen
 * immediately.
 */
package br.com.mibevel.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import br.com.mibevel.externalapis.ExternalApis;
import br.com.mibevel.utils.ui.MibevelBaseActivity;

public class TermsAndPolicies extends MibevelBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_policies);
        setDisplayHomeAsUpEnabled(true);
        // Clears the toolbar title, since the title extra is shown in content_name instead.
        setTitle(null);

        WebView terms_and_policies = (WebView) findViewById(R.id.terms_and_policies);

        // Shown before loading starts. When a URL is present, onPageFinished is the only place it
        // is dismissed.
        showLoadingDialog();
        terms_and_policies.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                dismissLoadingDialog();
            }
        });

        TextView content_name = (TextView) findViewById(R.id.content_name);
        content_name.setText(getIntent().getStringExtra("TERMS_POLICIES_TITLE"));

        String url = getIntent().getStringExtra("TERMS_POLICIES_URL");
        if (!TextUtils.isEmpty(url)) {
            terms_and_policies.loadUrl(url);
        } else {
            dismissLoadingDialog();
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with dispose in onPause.
        ExternalApis.INSTANCE.initialize(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ExternalApis.INSTANCE.dispose(this);
    }
}
