/*
 * Shows a URL, passed through the fragment's arguments, in a WebView. Navigations to http or https
 * stay in the WebView. Any other scheme goes to the host activity when it implements
 * HandleCustomUriListener.
 */
package br.com.mibevel.browser.presentation.browser

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import br.com.mibevel.R

/**
 * A web page inside a screen; a link that is not http(s) goes to the screen, when it handles
 * such links (HandleCustomUriListener).
 */
class InAppBrowserFragment : Fragment() {

    /**
     * Implemented by the host activity to receive the links the WebView does not load itself, such
     * as non-web schemes.
     */
    interface HandleCustomUriListener {
        fun handleCustomUri(customUri: Uri)
    }

    companion object {
        private const val URL = "url"

        @JvmStatic
        fun newInstance(url: String) = InAppBrowserFragment().apply {
            arguments = Bundle().apply { putString(URL, url) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_in_app_browser, container, false)
        val webView = view.findViewById<WebView>(R.id.in_app_browser_web_view)
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val uri = request.url
                // Returning false lets the WebView load web links itself. Returning true stops the
                // load, and without a listener the link is simply dropped.
                if (uri.scheme == "http" || uri.scheme == "https") return false
                (activity as? HandleCustomUriListener)?.handleCustomUri(uri)
                return true
            }
        }
        webView.loadUrl(requireArguments().getString(URL) ?: "")
        return view
    }
}
