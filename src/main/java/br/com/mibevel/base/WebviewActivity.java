/*
 * Shows checkout in a WebView after asking CartService for its settings. The success callback
 * passes a Webview object to getWebviewReturn. That method turns its cookie map into a Cookie
 * header, clears the WebView's cookies, cache and history, loads the given URI and injects the
 * returned script after each page finishes. A JavaScript alert carrying a marker text sends the
 * user home and clears the cart quantity, while other alerts become toasts. Back walks the web
 * history before leaving the screen.
 */
package br.com.mibevel.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import br.com.mibevel.base.adapter.CartAdapter;
import br.com.mibevel.base.cart.CartManager;
import br.com.mibevel.cartpresenter.CartCallback;
import br.com.mibevel.cartpresenter.CartService;
import br.com.mibevel.externalapis.ExternalApis;
import br.com.mibevel.provider.model.CartItem;
import br.com.mibevel.provider.model.Employee;
import br.com.mibevel.provider.model.FreightByGroup;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.Offering;
import br.com.mibevel.provider.model.Webview;
import br.com.mibevel.utils.ui.MibevelBaseActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Exibe o Checkout em uma WebView.
 */
public class WebviewActivity extends MibevelBaseActivity implements CartAdapter.CartListener {

    RecyclerView recyclerView;

    private static final String LOG_TAG = "WebviewActivity";
    /**
     * Held so the alert handler can reach the application context for toasts.
     */
    private Activity activity;

    CartManager cartManager;
    private RelativeLayout overlay_webview;
    /**
     * Not reassigned in this class, so it stays false. As a result, the up button finishes the
     * screen and getActionMode returns false.
     */
    private boolean actionMode = false;
    public TextView priceLabel, installmentsLabel;
    /**
     * JavaScript returned by the service, run after each page load in onPageFinished.
     */
    private String script;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        createToolbar();

        cartManager = new CartManager(this);
        this.activity = this;

        overlay_webview = findViewById(R.id.overlay_webview);

        // Dismissed in getWebviewReturn or in the error callback.
        showLoadingDialog();

        // The response arrives in webviewReturn, and the WebView is set up only after it.
        CartService.getInstance().getWebview(webviewReturn);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                if (!actionMode) {
                    finish();
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        ExternalApis.INSTANCE.initialize(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ExternalApis.INSTANCE.dispose(this);
    }

    /**
     * Returns true without inflating any items, so the menu has no entries.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    private void createToolbar() {
        setTitle(getResources().getString(R.string.title_activity_checkout));
        setDisplayHomeAsUpEnabled(true);
    }

    /**
     * The CartListener callbacks from here through onGenericInteraction do nothing on this screen.
     */
    @Override
    public void showDialog() {

    }

    @Override
    public void dismissDialog() {

    }

    @Override
    public boolean getActionMode() {
        return this.actionMode;
    }

    @Override
    public void addOffering(Offering item, int position) {

    }

    @Override
    public void startOffering(CartItem cartItem) {

    }

    @Override
    public void clickCartItem(CartItem item) {

    }

    @Override
    public void removeOffering(CartItem cartItem, int position) {

    }

    @Override
    public void addEmployee(String voucher) {

    }

    @Override
    public void removeEmployee(Employee employee) {

    }

    @Override
    public void deleteCartItem(List<CartItem> itemsToRemove, String cartItemId) {

    }

    @Override
    public void applyCoupon(String code) {

    }

    @Override
    public void removeCoupon(String code) {

    }

    @Override
    public void calculateFreight(String postcode) {

    }

    @Override
    public void showAvailableFreights(List<? extends FreightByGroup> list, String installments) {

    }

    @Override
    public void updateCartItem(List<CartItem> itemsToUpdate) {

    }

    @Override
    public void clickGift() {

    }

    @Override
    public void onGenericInteraction(Object object) {

    }

    CartCallback.WebviewReturn webviewReturn = new CartCallback.WebviewReturn() {
        @Override
        public void returnSuccess(Webview object) {
            getWebviewReturn(object);
        }

        @Override
        public void returnError(MibevelError object) {
            dismissLoadingDialog();
            showError(object);
        }
    };

    /**
     * A null Webview only dismisses the dialog and leaves the WebView unloaded.
     */
    public void getWebviewReturn(final Webview webview) {
        dismissLoadingDialog();

        if (webview != null) {
            script = webview.getScript();

            webView = findViewById(R.id.webView);

            Map<String, String> extraHeaders = new HashMap<>();

            String cookies = "";

            Map cookie = webview.getCookies();

            // Joins each cookie as key=value; into one header string. For example, {a=1, b=2}
            // gives "a=1;b=2;", with the order following the map's key set.
            for (String key : (Set<String>) cookie.keySet()) {
                cookies += key + "=" + (String) cookie.get(key) + ";";
            }

            extraHeaders.put("Cookie", cookies);

            // Clears stored cookies, cache and history before loading, so the page starts from the
            // header cookies built above.
            CookieManager.getInstance().removeAllCookie();

            webView.clearCache(true);
            webView.clearHistory();

            // Loads the URI with the joined cookie string sent as the Cookie request header.
            webView.loadUrl(webview.getUri(), extraHeaders);

            // JavaScript is enabled so the injected script and the page's alerts can run.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setAllowUniversalAccessFromFileURLs(true);

            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                    // Confirming first closes the alert in the page whichever branch follows.
                    // Returning true tells the WebView the alert was handled here, so no default
                    // dialog is shown.
                    result.confirm();

                    // An alert with the text "mibevelGoHome", in any case, closes checkout: it
                    // opens Home, clears the cart quantity and finishes.
                    if (message.equalsIgnoreCase("mibevelGoHome")) {
                        Intent intent = new Intent(WebviewActivity.this, HomeActivity.class);
                        startActivity(intent);
                        cartManager = new CartManager(WebviewActivity.this);
                        cartManager.clearCartQuantity();
                        finish();
                        return true;
                    }

                    // Any other alert text is shown as a long toast.
                    Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    return true;
                }
            });

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // Each navigation shows the loading dialog and an overlay over the WebView
                    // until onPageFinished hides them.
                    showLoadingDialog();

                    overlay_webview.setVisibility(View.VISIBLE);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    Log.i("url", url);

                    // Runs the service-provided script in the finished page through a javascript:
                    // URL, on every page load, including later navigations.
                    view.loadUrl("javascript:" + script);

                    dismissLoadingDialog();
                    overlay_webview.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Assigned in getWebviewReturn and null until the service responds, which onKeyDown checks.
     */
    WebView webView;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back steps through the WebView history first. It finishes the screen only when there is
        // no history or the WebView is not set up yet, and either way the key is consumed.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {

            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

}
