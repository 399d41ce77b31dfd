/*
 * Hosts two tabs and builds a new fragment for a tab each time it is shown. logged holds the login
 * state last seen. onRestart compares it with ClientUtils and, when they differ, rebuilds the
 * selected tab. showLoginDialog is public, and its OK button redirects to the login module.
 */
package br.com.mibevel.base

import android.os.Bundle
import android.view.Menu
import androidx.fragment.app.Fragment
import br.com.mibevel.base.fragment.ShoppingListsClientFragment
import br.com.mibevel.base.fragment.ShoppingListsStoreFragment
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.utils.base.ClientUtils
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.dialog.MibevelDialog
import com.google.android.material.tabs.TabLayout

/**
 * The shopping lists: the client's (ShoppingListsClientFragment) and the store's
 * (ShoppingListsStoreFragment), one tab each; logged out, each asks to log in.
 */
class ShoppingListsActivity : MibevelBaseActivity() {

    private lateinit var tabs: TabLayout
    /**
     * Read when the activity is constructed, before onCreate.
     */
    private var logged = ClientUtils.isLogged()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shopping_lists)
        setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.title_activity_shopping_lists)

        tabs = findViewById(R.id.shopping_lists_tabs)
        tabs.addTab(tabs.newTab().setText(R.string.label_my_shopping_lists))
        tabs.addTab(tabs.newTab().setText(R.string.label_store_shopping_lists))
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = show(tab.position)

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        // The listener was added after the tabs, so the first tab's fragment is shown here.
        show(0)
    }

    /** Back from the log-in, the lists of the client that logged in show. */
    override fun onRestart() {
        super.onRestart()
        if (logged != ClientUtils.isLogged()) {
            logged = ClientUtils.isLogged()
            // The same tab gets a new fragment, so it loads for the new login state.
            show(tabs.selectedTabPosition)
        }
    }

    private fun show(position: Int) {
        // Position 0 is the client's tab and any other position is the store's; each fragment is
        // created with an empty list.
        val fragment: Fragment = if (position == 0) ShoppingListsClientFragment.newInstance(listOf()) else ShoppingListsStoreFragment.newInstance(listOf())
        supportFragmentManager.beginTransaction().replace(R.id.shopping_lists_container, fragment).commit()
        // The options menu is rebuilt after each fragment swap.
        invalidateOptionsMenu()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_shopping_lists, menu)
        return true
    }

    fun showLoginDialog() {
        val dialog = MibevelDialog(this, MibevelDialog.Type.INFORMATION)
        dialog.setTitle(R.string.title_activity_shopping_lists)
        dialog.setDescription(R.string.label_shopping_list_login)
        dialog.setOkText(R.string.label_enter)
        dialog.setCancelText(R.string.label_cancel)
        dialog.setOnOkClickListener {
            // The dialog is closed before the login screen opens.
            dialog.dismiss()
            RedirectController.redirect(this, ModuleName.LOGIN)
        }
        dialog.setOnCancelClickListener { dialog.dismiss() }
        dialog.show()
    }
}
