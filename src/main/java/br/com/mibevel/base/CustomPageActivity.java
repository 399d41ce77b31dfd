/*
 * Shows a web page or an HTML body in a WebView, picking the source from intent extras in priority
 * order: a link URL, then a custom page id looked up in StoreConfig, then raw body and title
 * extras. A loading dialog covers the view until the page finishes, and the screen closes itself
 * when there is nothing to load. The overridden setTitle caches the title so that onResume can
 * report it as the screen name to ExternalApis. ExternalApis is initialized on resume and disposed
 * on pause.
 */
package br.com.mibevel.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import br.com.mibevel.externalapis.ExternalApis;
import br.com.mibevel.provider.model.CustomPage;
import br.com.mibevel.service.singleton.StoreConfig;
import br.com.mibevel.utils.ui.MibevelBaseActivity;

public class CustomPageActivity extends MibevelBaseActivity {

    private String title;

    public static final String CUSTOM_BODY = "CUSTOM_BODY";
    public static final String CUSTOM_TITLE = "CUSTOM_TITLE";
    public static final String CUSTOM_ID = "CUSTOM_ID";
    public static final String LINK_REDIRECT = "APP_LINK_REDIRECT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_page);
        setDisplayHomeAsUpEnabled(true);

        String body = "";
        String link = "";
        // Resets the cached title to empty, which is the value reported to ExternalApis if no
        // source sets a title.
        setTitle("");
        WebView view = (WebView)findViewById(R.id.custom_webview);

        showLoadingDialog();
        // The dialog shown above is dismissed only here or in the final else branch, when nothing
        // is loaded.
        view.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                dismissLoadingDialog();
            }
        });

        if(getIntent().hasExtra(LINK_REDIRECT)){
            link = getIntent().getStringExtra(LINK_REDIRECT);
        } else if(getIntent().hasExtra(CUSTOM_ID)) {
            for(CustomPage customPage : StoreConfig.getInstance(this).getCustomPages()) {
                // The id extra defaults to -1. If no page matches, body stays empty and the
                // activity finishes below.
                if(customPage.getId() == getIntent().getIntExtra(CUSTOM_ID, -1)) {
                    body = customPage.getBody();
                    setTitle(customPage.getTitle());
                    break;
                }
            }
        } else {
            body = getIntent().getStringExtra(CUSTOM_BODY);
            setTitle(getIntent().getStringExtra(CUSTOM_TITLE));
        }

        if(getIntent().hasExtra(LINK_REDIRECT)){
            view.loadUrl(link);
        } else if(!TextUtils.isEmpty(body)) {
            // The HTML is rendered from the string with an empty base URL instead of being
            // fetched.
            view.loadDataWithBaseURL("", body, "text/html", "UTF-8", "");
        } else {
            dismissLoadingDialog();
            finish();
        }
    }

    /**
     * Keeps a String copy of every title that is set, including null, so onResume can send it with
     * sendScreen.
     */
    @Override
    public void setTitle(CharSequence title) {
        if (title == null) {
            this.title = null;
        } else {
            this.title = title.toString();
        }
        super.setTitle(title);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Initializing here and disposing in onPause pairs the two calls for each period the
        // screen is visible.
        ExternalApis.INSTANCE.initialize(this);
        ExternalApis.INSTANCE.sendScreen(this, title);
    }

    @Override
    protected void onPause() {
        super.onPause();

        ExternalApis.INSTANCE.dispose(this);
    }
}
