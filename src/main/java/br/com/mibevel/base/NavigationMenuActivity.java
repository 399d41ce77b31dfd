/*
 * Base screen that places each subclass layout inside a navigation drawer, with a header showing
 * the signed-in client and a menu list built from the stored navigation configuration. onCreate
 * sets up the drawer layout, header, toggle and menu once; subclass calls to setContentView are
 * redirected into the inner container. The header is refreshed directly on resume and also through
 * login and logout subscriptions, which are opened in onCreate and onResume and disposed in
 * onPause and onDestroy. Menu clicks close the drawer and pass the item's redirect to
 * RedirectEvaluator.
 */
package br.com.mibevel.base;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.mibevel.base.adapter.NavigationMenuAdapter;
import br.com.mibevel.base.interfaces.NavigationMenuInterface;
import br.com.mibevel.base.utils.ClientProfileImageHelper;
import br.com.mibevel.controller.enumeration.ModuleName;
import br.com.mibevel.provider.enumeration.ConfigurationEnum;
import br.com.mibevel.provider.model.ClientData;
import br.com.mibevel.provider.model.CustomMenu;
import br.com.mibevel.provider.model.CustomMenuItem;
import br.com.mibevel.provider.model.Redirect;
import br.com.mibevel.redirect.RedirectController;
import br.com.mibevel.redirect.utils.RedirectEvaluator;
import br.com.mibevel.service.singleton.StoreConfig;
import br.com.mibevel.tempcode.CookieUtils;
import br.com.mibevel.utils.base.ClientUtils;
import br.com.mibevel.utils.ui.MibevelBaseActivity;

import com.google.android.material.navigation.NavigationView;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

abstract public class NavigationMenuActivity extends MibevelBaseActivity implements NavigationMenuAdapter.Listener, NavigationMenuInterface {

    private TextView navigationHeaderGreeting;
    private TextView navigationHeaderUserName;
    private ImageView profileImage;
    private NavigationMenuAdapter navigationAdapter;

    /**
     * The drawer root layout; subclasses can use it after super.onCreate has run.
     */
    protected DrawerLayout navigation_drawer;
    /**
     * The container that setContentView inflates subclass layouts into.
     */
    protected FrameLayout activity_container;


    /**
     * Created in onCreate, so onOptionsItemSelected and setNavigationDrawerEnabled depend on
     * onCreate having run first.
     */
    private ActionBarDrawerToggle toggle;

    /**
     * Both subscriptions are replaced by setupLogin and disposed together by disposeOnLogin.
     */
    private Disposable onLoginDisposable = null;
    private Disposable onLogoutDisposable = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the superclass version because the overridden setContentView inflates into
        // activity_container, which does not exist until this layout is set.
        super.setContentView(R.layout.activity_navigation_menu);

        setTitle(null);

        navigation_drawer = findViewById(R.id.nav_menu_drawer);
        activity_container = findViewById(R.id.activity_container);

        RecyclerView navigationList = findViewById(R.id.nav_menu_list);
        View navigationHeader = findViewById(R.id.nav_menu_header_container);
        navigationHeaderGreeting = navigationHeader.findViewById(R.id.nav_menu_header_greeting);
        navigationHeaderUserName = navigationHeader.findViewById(R.id.nav_menu_header_user_name);
        profileImage = navigationHeader.findViewById(R.id.nav_menu_profile_image);

        NavigationView navigationView = findViewById(R.id.nav_menu_nav_view);

        // Despite its name, this white value is used only as the drawer background when the
        // black-menu flag is false.
        int navTextColor = ContextCompat.getColor(this, R.color.whiteColor);

        // The subscriptions are opened here and again in onResume; setupLogin disposes any earlier
        // pair first, so the two calls don't stack subscribers.
        setupLogin();

        navigationView.setBackgroundColor(getResources().getBoolean(R.bool.MIBEVEL_USE_BLACK_COLOR_IN_NAVIGATION_MENU) ? ContextCompat.getColor(this, R.color.blackColor) : navTextColor);

        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openProfileOrLogin();
            }
        });

        navigationHeader.findViewById(R.id.nav_menu_header_text_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openProfileOrLogin();
            }
        });

        // getToolbar comes from the base activity; syncState then makes the toolbar indicator
        // match whether the drawer is currently open.
        toggle = new ActionBarDrawerToggle(this, navigation_drawer, getToolbar(), R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        navigation_drawer.setDrawerListener(toggle);
        toggle.syncState();

        updateColor();

        if (getResources().getBoolean(R.bool.MIBEVEL_USE_SECONDARY_COLOR_IN_MENU_HEADER)) {
            navigationHeader.setBackground(new ColorDrawable(getMibevelTheme().getButtonSecondaryColor().getFormattedColor()));
        } else {
            navigationHeader.setBackground(new ColorDrawable(getMibevelTheme().getButtonPrimaryColor().getFormattedColor()));
        }

        // The header text area is hidden when either the store configuration or the build flag
        // turns login off.
        if (StoreConfig.getBoolean(ConfigurationEnum.hideLoginButtonOnMainMenu) || getResources().getBoolean(R.bool.MIBEVEL_DISABLE_LOGIN)) {
            navigationHeader.findViewById(R.id.nav_menu_header_text_area).setVisibility(View.GONE);
        }

        // The same login flag also swaps the tappable profile picture for the launcher icon, so
        // there is no way to reach profile or login from the header.
        if (StoreConfig.getBoolean(ConfigurationEnum.useAppIconAsProfileIcon) || getResources().getBoolean(R.bool.MIBEVEL_DISABLE_LOGIN)) {
            profileImage.setVisibility(View.GONE);
            findViewById(R.id.nav_menu_app_icon).setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.nav_menu_app_icon)).setImageResource(R.mipmap.ic_launcher);
        }

        // The item list is built only once, here; updateMenuItems just redraws it, so changes to
        // configuration or redirect availability after creation are not filtered again.
        navigationAdapter = new NavigationMenuAdapter(this, this, getMenu());
        navigationList.setHasFixedSize(true);
        // The list itself rejects vertical scrolling.
        navigationList.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        navigationList.setAdapter(navigationAdapter);

    }

    @Override
    protected void onDestroy() {
        disposeOnLogin();
        super.onDestroy();
    }

    @Override
    public void setContentView(int id) {
        LayoutInflater.from(this).inflate(id, activity_container, true);
    }

    private List<CustomMenuItem> getMenu() {
        CustomMenu customMenu = StoreConfig.INSTANCE.getNavigationMenu();

        // With no sections, the drawer shows an empty list.
        if (customMenu.getSections().size() > 0) {

            // Only the first section's items are shown individually. A copy of the section's list
            // is filtered, so the stored navigation menu stays as it is.
            List<CustomMenuItem> items = new ArrayList<>(customMenu.getSections().get(0).getItems());

            for (Iterator<CustomMenuItem> iterator = items.iterator(); iterator.hasNext(); ) {
                CustomMenuItem item = iterator.next();

                // Remove o item sem ordem definida ou cujo RedirectType é 10
                if (item.getOrder() == null || item.getRedirect() == null || item.getRedirect().getType() == Redirect.RedirectType.Profile) {
                    iterator.remove();
                } else {
                    if (!RedirectEvaluator.isEnabled(this, item.getRedirect())) {
                        iterator.remove();
                    }
                }
            }

            // Sorting uses CustomMenuItem's own ordering. Items without an order were removed
            // above, so every remaining item has one. Section rows are added afterwards, so they
            // stay below the sorted items in section order.
            Collections.sort(items);

            // Each later section is shown as a single row, using its own icon, title and redirect,
            // and only if at least one of its items has an enabled redirect. For example, with
            // three sections where only section 1 has an enabled item, the result is the filtered
            // items of section 0 followed by one row for section 1.
            for (int i = 1; i < customMenu.getSections().size(); ++i) {
                boolean hasOneEnabled = false;

                for (CustomMenuItem item : customMenu.getSections().get(i).getItems()) {
                    if (item.getRedirect() != null && RedirectEvaluator.isEnabled(this, item.getRedirect())) {
                        hasOneEnabled = true;
                        break;
                    }
                }

                if (hasOneEnabled) {
                    CustomMenuItem item = new CustomMenuItem();
                    item.setIcon(customMenu.getSections().get(i).getIcon());
                    item.setName(customMenu.getSections().get(i).getTitle());
                    item.setRedirect(customMenu.getSections().get(i).getRedirect());

                    items.add(item);
                }

            }

            return items;

        } else {
            return new ArrayList<>();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A client that is still stored but whose cookie is no longer valid is logged out before
        // the header is refreshed. The header is then updated directly, because the subscriptions
        // were disposed in onPause and are only reopened afterwards.
        if(ClientUtils.get() != null && !CookieUtils.isValidCookie()){
            ClientUtils.logout();
        }
        updateClientInformation();
        updateMenuItems();
        setupLogin();
    }

    @Override
    protected void onPause() {
        disposeOnLogin();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        if (isNavigationDrawerOpen()) {
            closeNavigationDrawer();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle handles the toolbar home button first; other items go to the
        // superclass.
        return toggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onRedirectClick(Redirect redirect) {
        // The drawer is closed before the redirect runs, so it is not left open when control
        // returns to this screen.
        closeNavigationDrawer();
        RedirectEvaluator.evaluate(this, redirect);
    }

    public void updateMenuItems() {
        navigationAdapter.notifyDataSetChanged();
    }

    protected void openProfileOrLogin() {
        ClientData clientData = ClientUtils.get();

        closeNavigationDrawer();

        // When isOpenByThatRedirect reports true for a redirect built from this value, nothing is
        // opened. The drawer has already been closed just above.
        if (isOpenByThatRedirect(new Redirect(Integer.valueOf(10)))) {
            return;
        }

        // A missing client or an empty token counts as signed out, the same test
        // updateClientInformation uses.
        if (clientData == null || TextUtils.isEmpty(clientData.getToken())) {
            RedirectController.redirect(this, ModuleName.LOGIN, Boolean.valueOf(true));
        } else {
            RedirectController.redirect(this, ModuleName.PROFILE);
        }
    }

    private void updateClientInformation() {
        ClientData clientData = ClientUtils.get();

        // There are three header states. Signed out shows the login prompt and placeholder image.
        // A signed-in client without a first name shows the email as the name with no greeting.
        // Otherwise the formatted first-name greeting is shown, with the email below it.
        if (clientData == null || TextUtils.isEmpty(clientData.getToken())) {
            navigationHeaderUserName.setText(R.string.empty);
            navigationHeaderGreeting.setText(R.string.greeting_make_login);
            profileImage.setImageResource(R.drawable.placeholder_usuario_menu);
        } else {
            if (clientData.getFirstName() == null || clientData.getFirstName().isEmpty()) {
                navigationHeaderUserName.setText(clientData.getEmail());
                navigationHeaderGreeting.setText("");
            } else {
                navigationHeaderUserName.setText(getResources().getString(R.string.greeting_navigation_header, clientData.getFirstName()));
                navigationHeaderGreeting.setText(clientData.getEmail());
            }

            // The placeholder is passed as the fallback image for the client's profile picture.
            new ClientProfileImageHelper(profileImage, clientData, R.drawable.placeholder_usuario_menu)
                    .apply();
        }
    }

    protected void setNavigationDrawerEnabled(boolean enabled) {
        // Locking closed blocks swipe-to-open. With the indicator off, the toolbar navigation
        // button acts as back instead of toggling the drawer.
        navigation_drawer.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        toggle.setDrawerIndicatorEnabled(enabled);

        if (!enabled) {
            toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        } else {
            // Clearing the listener when the drawer is re-enabled lets the toggle handle clicks on
            // the indicator again.
            toggle.setToolbarNavigationClickListener(null);
        }
    }

    public boolean isNavigationDrawerOpen() {
        return navigation_drawer.isDrawerOpen(Gravity.START);
    }

    public void closeNavigationDrawer() {
        // closeDrawer is only called when the drawer is open, so the method can be called at any
        // time.
        if (navigation_drawer.isDrawerOpen(Gravity.START)) {
            navigation_drawer.closeDrawer(Gravity.START);
        }
    }

    private void setupLogin() {
        // Avoid leaking an earlier subscription when subscribing again
        disposeOnLogin();
        // Each login emission refreshes the header with the stored client data rather than the
        // emitted value.
        onLoginDisposable = ClientUtils.getLoginObservable().subscribe(new Consumer<ClientData>() {
            @Override
            public void accept(ClientData clientData) {
                updateClientInformation();
            }
        });
        // Logout emissions also refresh the header, which then falls back to the signed-out state.
        onLogoutDisposable = ClientUtils.getLogoutObservable().subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {
                updateClientInformation();
            }
        });
    }

    /**
     * The disposables are not set back to null, so calling this again only repeats dispose on
     * subscriptions that are already disposed.
     */
    private void disposeOnLogin() {
        if (onLoginDisposable != null) {
            onLoginDisposable.dispose();
        }
        if (onLogoutDisposable != null) {
            onLogoutDisposable.dispose();
        }
    }
}
