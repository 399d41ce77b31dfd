/*
 * Builds a menu screen for one custom menu section, taken either from a JSON extra parsed with
 * Gson or by matching an int type extra against the sections of the stored navigation menu. Items
 * with a null order or a disabled redirect are dropped, the rest are sorted, and each becomes a
 * row whose tap hands its redirect to RedirectEvaluator. Sections of type 1 also show an app
 * version block, may skip some rows, and can add a notification switch. Each such switch registers
 * a callback in callbacks that onResume replays, so the switch is refreshed whenever the screen
 * returns to the foreground.
 */
package br.com.mibevel.base;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import br.com.mibevel.provider.model.ClientData;
import br.com.mibevel.provider.model.CustomMenuItem;
import br.com.mibevel.provider.model.CustomMenuSection;
import br.com.mibevel.provider.model.Redirect;
import br.com.mibevel.redirect.utils.RedirectEvaluator;
import br.com.mibevel.saleschannel.controller.SalesChannelController;
import br.com.mibevel.service.singleton.MibevelServiceConfig;
import br.com.mibevel.service.singleton.StoreConfig;
import br.com.mibevel.utils.base.ClientUtils;
import br.com.mibevel.utils.ui.MibevelBaseActivity;
import br.com.mibevel.utils.ui.widget.MibevelSwitch;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class CustomMenuSectionActivity extends MibevelBaseActivity {

    /**
     * Intent extra holding the section serialized as JSON; onCreate checks it before the type
     * extra.
     */
    public static final String CUSTOM_MENU_SECTION_KEY = "CustomMenuSection";
    /**
     * Intent extra holding an int section type, read only when the JSON extra is absent.
     */
    public static final String CUSTOM_MENU_SECTION_TYPE = "CustomMenuSectionType";
    /**
     * Counts taps on the version block; it is a field so it survives between clicks, and it is
     * reset on the fourth tap.
     */
    private int count;

    /**
     * Per-row refresh hooks filled during onCreate and run on every onResume; one is added for
     * each notification row.
     */
    private ArrayList<CustomMenuSectionItemCallback> callbacks = new ArrayList<CustomMenuSectionItemCallback>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_menu_section);
        setDisplayHomeAsUpEnabled(true);
        final CustomMenuSection section;
        // Each early return in this method leaves the inflated layout without a title or rows.
        if(getIntent() == null)
            return;
        if(this.getIntent().hasExtra("CustomMenuSection")) {
            try {
                // A malformed JSON string makes Gson throw, and the screen then stays empty.
                section = new Gson().fromJson(this.getIntent().getStringExtra(CUSTOM_MENU_SECTION_KEY), CustomMenuSection.class);
            } catch(Exception ex) {
                return;
            }
        } else {
            if(!getIntent().hasExtra("CustomMenuSectionType"))
                    return;
            final List<CustomMenuSection> sections = StoreConfig.INSTANCE.getNavigationMenu().getSections();
            CustomMenuSection foundSection = null;
            for(final CustomMenuSection promSection : sections) {
                // The extra is read with -1 as its default, so only an exact type value matches,
                // and the first matching section wins.
                if(promSection.getType() == getIntent().getIntExtra("CustomMenuSectionType", -1)) {
                    foundSection = promSection;
                    break;
                }
            }

            if(foundSection == null)
                return;

            section = foundSection;

        }

        // System section: shows the app version block
        if(section.getType() == 1) {
            // The suffix marks the backend: H when the service URL contains homolog, P otherwise,
            // plus an asterisk when the URL lacks https:. A plain-http homolog URL therefore
            // yields H*.
            String servicePath = (MibevelServiceConfig.getUrl().contains("homolog")) ? "H" : "P";
            if (!MibevelServiceConfig.getUrl().contains("https:"))
                servicePath += "*";

            String versionName = "";
            // If the package lookup fails, versionName stays empty and the label shows only the
            // text and the suffix.
            try {
                PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                versionName = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException namex) {
                namex.printStackTrace();
            }

            String version = getString(R.string.label_version) + " " + versionName + servicePath;

            TextView appVersionLabel = (TextView) findViewById(R.id.settings_app_version_label);
            appVersionLabel.setText(version);
            findViewById(R.id.settings_app_version_block).setVisibility(View.VISIBLE);
            findViewById(R.id.settings_app_version_padding).setVisibility(View.VISIBLE);

            findViewById(R.id.settings_app_version_block).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The post-increment compares the old value. Taps one to three see 0, 1 and 2
                    // and do nothing. The fourth tap sees 3, resets the counter and opens
                    // ModulesListActivity only for a logged client whose email contains the given
                    // domain; otherwise the tap is just consumed.
                    if(count++ > 2){
                        count = 0;
                        ClientData clientData = ClientUtils.get();
                        if(clientData != null && clientData.getEmail() != null && clientData.getEmail().contains("@devteam.example")) {
                            Intent modules = new Intent(CustomMenuSectionActivity.this, ModulesListActivity.class);
                            startActivity(modules);
                        }
                    }
                }
            });

        }

        setTitle(section.getTitle());

        // Items are removed from a copy of the section's list before sorting; entries without an order
        // or whose redirect is disabled never reach the layout.
        final List<CustomMenuItem> items = new ArrayList<CustomMenuItem>(section.getItems());
        for(final Iterator<CustomMenuItem> iterator = items.iterator(); iterator.hasNext();) {
            CustomMenuItem menuItem = iterator.next();
            if(menuItem.getOrder() == null || (menuItem.getRedirect() != null && !RedirectEvaluator.isEnabled(this, menuItem.getRedirect())))
                iterator.remove();
        }

        // Sorting uses CustomMenuItem's natural ordering, and the filter above has already removed
        // every entry with a null order.
        Collections.sort(items);
        final LinearLayout menuList = (LinearLayout)findViewById(R.id.custom_menu_section_list);
        LayoutInflater inflater = LayoutInflater.from(this);

        for (final CustomMenuItem customMenuItem: items) {
            if(section.getType() == 1) {
                // Redirect type 25 requires a logged client, type 26 requires a sales channel
                if(customMenuItem.getRedirect().getType() == Redirect.RedirectType.Logoff &&
                        !ClientUtils.isLogged())
                    continue;
                else if(customMenuItem.getRedirect().getType() == Redirect.RedirectType.ChangeSalesChannel &&
                        !SalesChannelController.INSTANCE.hasSalesChannel())
                    continue;
            }
            // The row is inflated with menuList as parent for its layout params but is not
            // attached yet; addView at the end of the loop attaches it once it is fully
            // configured.
            View adapter = inflater.inflate(R.layout.adapter_custom_menu_section, menuList, false);
            ((TextView)adapter.findViewById(R.id.custom_menu_item_title)).setText(customMenuItem.getName());
            adapter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // customMenuItem is captured per iteration, so each row evaluates its own
                    // redirect.
                    RedirectEvaluator.evaluate(getContext(), customMenuItem.getRedirect());
                }
            });
            // Redirect type 22 gets a switch reflecting the notification permission
            if (section.getType() == 1 &&
                    customMenuItem.getRedirect().getType() == Redirect.RedirectType.Notifications) {
                final MibevelSwitch notificationSwitch = (MibevelSwitch)adapter.findViewById(R.id.custom_menu_item_switch);
                notificationSwitch.setVisibility(View.VISIBLE);
                // The switch only displays state. Leaving it unclickable lets taps reach the row,
                // whose listener runs the redirect.
                notificationSwitch.setClickable(false);

                CustomMenuSectionItemCallback callback = new CustomMenuSectionItemCallback() {
                    @Override
                    public void onResume() {
                        // Reads the current system setting each time instead of caching it, so
                        // changes made while the user was away from this screen show up.
                        notificationSwitch.setChecked(NotificationManagerCompat.from(CustomMenuSectionActivity.this).areNotificationsEnabled());
                    }
                };

                this.callbacks.add(callback);
            }
            menuList.addView(adapter);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Callbacks are registered in onCreate, and onResume runs after onCreate, so the first
        // pass sets the initial switch state.
        for(final CustomMenuSectionItemCallback item : this.callbacks) {
            item.onResume();
        }
    }

    /**
     * Hook a row can register to update itself whenever the activity resumes.
     */
    interface CustomMenuSectionItemCallback {
        void onResume();
    }
}
