/*
 * Shows a web page in a WebView, using the URL put into the intent by SizeBayController. It
 * rebuilds that URL with disableCloseApp=true added to the query and enables JavaScript. If the
 * URL cannot be parsed, the activity finishes.
 */
package br.com.mibevel.sizebay

import android.os.Bundle
import android.util.Log
import android.webkit.WebView

import br.com.mibevel.utils.ui.MibevelBaseActivity

import java.net.URI

class SizeBayActivity : MibevelBaseActivity() {
    companion object {
        private const val TAG = "SizeBay"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sizebay)

        val url = intent.extras?.getString(SizeBayController.EXTRAS_URL) ?: ""

        setTitle(null)
        setDisplayHomeAsUpEnabled(true)

        val webView = findViewById<WebView>(R.id.web_view)
        try {
            val uri = URI(url)
            val query = (if (uri.rawQuery != null) uri.rawQuery + "&" else "") + "disableCloseApp=true"
            val newUrl = (if (uri.scheme != null) uri.scheme + ":" else "") +
                (if (uri.rawAuthority != null) "//" + uri.rawAuthority else "") +
                (uri.rawPath ?: "") + "?" + query +
                (if (uri.rawFragment != null) "#" + uri.rawFragment else "")
            webView.settings.javaScriptEnabled = true
            webView.loadUrl(newUrl.toString())
        } catch (e: Exception) {
            Log.d(TAG, e.message.toString())
            finish()
        }
    }
}
