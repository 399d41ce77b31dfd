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

        // A missing extra becomes an empty string.
        val url = intent.extras?.getString(SizeBayController.EXTRAS_URL) ?: ""

        setTitle(null)
        setDisplayHomeAsUpEnabled(true)

        val webView = findViewById<WebView>(R.id.web_view)
        try {
            val uri = URI(url)
            // Adds disableCloseApp=true while keeping any existing query, e.g. "a=1" becomes
            // "a=1&disableCloseApp=true".
            val query = (if (uri.query != null) uri.query + "&" else "") + "disableCloseApp=true"
            // The scheme, authority, path and fragment are kept as they were.
            val newUrl = URI(uri.scheme, uri.authority, uri.path, query, uri.fragment)
            webView.settings.javaScriptEnabled = true
            webView.loadUrl(newUrl.toString())
        } catch (e: Exception) {
            Log.d(TAG, e.message.toString())
            finish()
        }
    }
}
