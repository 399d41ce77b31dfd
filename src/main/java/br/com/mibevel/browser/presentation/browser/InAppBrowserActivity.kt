/*
 * Hosts InAppBrowserFragment for the URL given in the intent. The up button shows a close icon,
 * and a share menu item sends that URL. Subclasses turn either one off through the two open hooks.
 */
package br.com.mibevel.browser.presentation.browser

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import br.com.mibevel.R
import br.com.mibevel.utils.ui.MibevelBaseActivity

/**
 * A web page (extra ExtraUrl, a Uri or its text) in InAppBrowserFragment, with a close button and a
 * share action unless a subclass turns them off.
 */
open class InAppBrowserActivity : MibevelBaseActivity() {

    /**
     * Accepts the extra as a Uri or as a String; with neither, the fragment gets an empty URL.
     * Being lazy, the intent is read only on first use.
     */
    private val url: String by lazy { (intent.getParcelableExtra<Uri>(EXTRA_URL) ?: intent.getStringExtra(EXTRA_URL))?.toString() ?: "" }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_in_app_browser)
        setDisplayHomeAsUpEnabled(true)
        if (changeBackButtonToClose()) supportActionBar?.setHomeAsUpIndicator(tintNavigationIcon(R.drawable.ic_close))
        // Runs only on first creation: after recreation the fragment manager restores the
        // fragment, and replacing it would reload the page.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.in_app_browser_container, InAppBrowserFragment.newInstance(url))
                    .commit()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (hasShareAction()) {
            menu.add(R.string.label_share_with).apply {
                icon = tintNavigationIcon(R.drawable.ic_share)
                setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
                setOnMenuItemClickListener {
                    // Shares the URL as plain text through the system chooser; returning true
                    // marks the click as handled.
                    val share = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url)
                    startActivity(Intent.createChooser(share, getString(R.string.label_share_with)))
                    true
                }
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Override to return false to leave the up indicator unchanged.
     */
    protected open fun changeBackButtonToClose(): Boolean = true

    protected open fun hasShareAction(): Boolean = true

    companion object {
        const val EXTRA_URL = "ExtraUrl"
    }
}
