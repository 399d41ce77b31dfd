/*
 * Sets up the home screen on top of NavigationMenuActivity and, on a fresh start only, follows
 * whatever opened the app. A deep link in the intent data takes precedence over a push payload in
 * the extras. The options menu shows search according to the store configuration and drops the
 * cart item. Choosing search redirects to the search module.
 */
package br.com.mibevel.base;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import br.com.mibevel.controller.enumeration.ModuleName;
import br.com.mibevel.provider.enumeration.ConfigurationEnum;
import br.com.mibevel.provider.model.Push;
import br.com.mibevel.provider.model.Redirect;
import br.com.mibevel.push.service.PushMessagingService;
import br.com.mibevel.push.utils.PushRedirect;
import br.com.mibevel.redirect.RedirectController;
import br.com.mibevel.redirect.utils.DeepLinkRedirect;
import br.com.mibevel.service.singleton.StoreConfig;

import com.google.gson.Gson;

/**
 * The store's home: its name under the toolbar, the search in the toolbar (with the store's
 * shouldShowSearchInNavbar), and the drawer of the store's navigation menu.
 * A deep link the app was opened with is followed from here.
 */
public class HomeActivity extends NavigationMenuActivity {
    /**
     * Request codes passed to the deep-link and push redirects.
     */
    private static final int DEEP_LINK_REQUEST = 9;
    private static final int PUSH_REQUEST = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        TextView title = findViewById(R.id.home_title);
        if (StoreConfig.getStoreName() != null) {
            title.setText(StoreConfig.getStoreName());
        }

        // A null savedInstanceState keeps a recreated activity, e.g. after rotation, from
        // following the same link or push again.
        if (savedInstanceState == null && getIntent().getData() != null) {
            DeepLinkRedirect.INSTANCE.eval(getIntent().getData(), this, DEEP_LINK_REQUEST);
        } else if (savedInstanceState == null && getIntent().hasExtra(PushMessagingService.EXTRA_PUSH)) {
            // The push arrives as JSON text under EXTRA_PUSH.
            Push push = new Gson().fromJson(getIntent().getStringExtra(PushMessagingService.EXTRA_PUSH), Push.class);
            new PushRedirect(push).eval(this, PUSH_REQUEST);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        menu.findItem(R.id.menu_item_search).setVisible(StoreConfig.getBoolean(ConfigurationEnum.shouldShowSearchInNavbar));
        // menu_home's open_cart item is removed, so home shows no cart action.
        menu.removeItem(R.id.open_cart);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.menu_item_search) {
            return super.onOptionsItemSelected(item);
        }
        RedirectController.redirect(this, ModuleName.SEARCH);
        return true;
    }

    @Override
    public boolean isOpenByThatRedirect(Redirect redirect) {
        // True for Home and CategoryWithBanners redirects, false for every other type.
        return redirect.getType() == Redirect.RedirectType.Home || redirect.getType() == Redirect.RedirectType.CategoryWithBanners;
    }
}
