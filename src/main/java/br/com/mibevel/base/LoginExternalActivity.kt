/*
 * Shows an external register/login web page inside a WebView and returns to LoginActivity once the
 * configured auth cookie shows up. The page URL and cookie name come from a map in StoreConfig. If
 * that map is missing, the screen shows an error toast and stops. Otherwise it wipes all stored
 * web data, configures the WebView and installs a client that checks cookies after every finished
 * page. Only then does it load the URL.
 */
package br.com.mibevel.base

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebStorage
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.MibevelBaseActivity

class LoginExternalActivity : MibevelBaseActivity() {

  private val inAppBrowserWebView: WebView by lazy { findViewById<WebView>(R.id.in_app_browser_web_view) }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setContentView(R.layout.activity_external_login)

    setDisplayHomeAsUpEnabled(true)
    title = context.getString(R.string.activity_external_login_title)

    showLoadingDialog()

    // The config value is cast to a nullable map. A null map causes the early exit below, while a
    // missing "ExternalURL" key only skips the final loadUrl.
    val externalModuleUrl = StoreConfig.getObjectAny(ConfigurationEnum.externalRegisterLogin) as Map<*, *>?

    val externalRegisterLoginUrl = externalModuleUrl?.get("ExternalURL") as String?
    val authCookieName = externalModuleUrl?.get("AuthCookieName") as String?

    externalModuleUrl ?: run {
      dismissLoadingDialog()
      Toast.makeText(context, getString(R.string.gone_wrong), Toast.LENGTH_SHORT).show()
      return
    }

    // Clearing storage and cookies before the page loads means the cookie check below can only
    // match an auth cookie set during this visit, not one left from an earlier session.
    WebStorage.getInstance().deleteAllData()

    CookieManager.getInstance().removeAllCookies(null)

    CookieManager.getInstance().flush()

    inAppBrowserWebView.clearCache(true)

    inAppBrowserWebView.clearFormData()

    inAppBrowserWebView.clearHistory()

    inAppBrowserWebView.clearSslPreferences()

    inAppBrowserWebView.webChromeClient = WebChromeClient()

    inAppBrowserWebView.settings.loadWithOverviewMode = true

    inAppBrowserWebView.settings.useWideViewPort = true

    inAppBrowserWebView.settings.builtInZoomControls = true

    inAppBrowserWebView.settings.allowFileAccess = true

    inAppBrowserWebView.settings.domStorageEnabled = true

    inAppBrowserWebView.settings.setSupportZoom(false)

    inAppBrowserWebView.settings.builtInZoomControls = false

    inAppBrowserWebView.settings.pluginState = WebSettings.PluginState.ON

    inAppBrowserWebView.settings.javaScriptEnabled = true

    inAppBrowserWebView.settings.javaScriptCanOpenWindowsAutomatically = true

    inAppBrowserWebView.settings.setSupportMultipleWindows(true)

    inAppBrowserWebView.isVerticalScrollBarEnabled = false

    inAppBrowserWebView.isHorizontalScrollBarEnabled = false


    inAppBrowserWebView.webViewClient = object : WebViewClient() {

      // Runs after every page load, including redirects, so the loading dialog is dismissed on the
      // first finished page and the cookie check repeats on each page.
      override fun onPageFinished(
          view: WebView?,
          url: String?
      ) {
        super.onPageFinished(view, url)
        dismissLoadingDialog()

        val cookies = CookieManager.getInstance().getCookie(url)

        url?.let { url ->
          Log.d("URL Ext.Url", url)
        }

        // With no AuthCookieName configured, the page never closes itself. The check uses contains
        // on the whole cookie string for the URL, so the name is matched as a substring.
        if (!authCookieName.isNullOrEmpty()) {

          // isFinishing stops a second LoginActivity launch if another page finishes after
          // finish() was already called.
          if (cookies?.contains(authCookieName) == true && !isFinishing) {
            // LoginActivity receives HAS_EXTERNAL_REGISTER=true, and this activity closes so Back
            // does not return to the web page.
            val intent = Intent(context, LoginActivity::class.java)

            intent.putExtra("HAS_EXTERNAL_REGISTER", true)

            startActivity(intent)
            finish()
          }
        }
      }

      // On a load error, the description is logged and toasted, and the failed page is replaced
      // with a small inline HTML error page.
      override fun onReceivedError(
          view: WebView?,
          errorCode: Int,
          description: String?,
          failingUrl: String?
      ) {

        description?.let { foundDescription ->
          Log.d("Ext.Url Error", foundDescription)
        }

        Toast.makeText(context, description, Toast.LENGTH_SHORT).show()

        val error = "<html><body><strong>Error</body></html>"

        inAppBrowserWebView.loadData(error, "text/html", "utf-8")

      }
    }

    externalRegisterLoginUrl?.let {  inAppBrowserWebView.loadUrl(it) }

  }

}
