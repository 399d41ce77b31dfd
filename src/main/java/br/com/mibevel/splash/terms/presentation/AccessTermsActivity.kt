/*
 * Shows the access-terms HTML in a WebView and acts as the view for AccessTermsPresenter, which
 * loads the text on creation. Intent extras decide what the confirm button does: in the checkout
 * flow it just closes, when opened from the policy dialog it opens PermissionActivity, and
 * otherwise it does nothing. reloadApp and exit let the presenter restart the app through the
 * splash module or close the screen.
 */
package br.com.mibevel.splash.terms.presentation

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import br.com.mibevel.base.R
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.splash.permission.presentation.PermissionActivity
import br.com.mibevel.utils.ui.MibevelBaseActivity

class AccessTermsActivity : MibevelBaseActivity(), AccessTermsContract.View {

    /**
     * Created with this activity as its view before onCreate runs.
     */
    var presenter : AccessTermsContract.Presenter = AccessTermsPresenter(this)

    private val accessTermsView : WebView by lazy {
        findViewById<WebView>(R.id.wv_access_terms)
    }

    private val accessTermsButton : View by lazy { findViewById<View>(R.id.btn_confirm_access_terms) }

    companion object {
        const val TYPE_ACCESS_TERMS_SCREEN = "TYPE_ACCESS_TERMS_SCREEN"
        const val TYPE_SCREEN_CONFIGURATION = "TYPE_SCREEN_CONFIGURATION"
        const val CHECKOUT_SCREEN = "checkout"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_access_terms)
        setTitle(R.string.mibevel_title_access_terms)
        val isCheckoutFlow = intent.getBooleanExtra(CHECKOUT_SCREEN, false)
        val isBackAccess = intent.getBooleanExtra(
            TYPE_ACCESS_TERMS_SCREEN,
            false
        )
        accessTermsButton.setOnClickListener {
            if (isCheckoutFlow) {
                finish()
                return@setOnClickListener
            }
            if (isBackAccess) {
                val intent = Intent(this, PermissionActivity::class.java)
                intent.putExtra(TYPE_ACCESS_TERMS_SCREEN, true)
                startActivity(intent)
            }
        }
        // Must come after setContentView, since init loads the HTML into the lazily found WebView,
        // which cannot be found before the layout is set.
        presenter.init()
    }

    override fun onBackPressed() {
        finish()
    }

    override fun setOptInText(optIn: String) {
        accessTermsView.loadDataWithBaseURL("", optIn, "text/html", "UTF-8", "")
    }

    override fun reloadApp() {
        RedirectController.redirect(getContext(), ModuleName.SPLASH_SCREEN, intent)
    }

        override fun exit() {
            this.finish()
        }
}
