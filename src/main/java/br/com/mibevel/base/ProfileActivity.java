/*
 * Shows the logged-in client's profile: a themed header with name, e-mail and picture, an account
 * menu of actions, an optional second menu built from feature views, and the list of saved
 * addresses. onCreate builds the menus, the adapter and the theme colors once, and onResume
 * refreshes the header and calls loadAddresses. loadAddresses fetches only while the shared
 * reloadAddresses flag is set. The flag starts true, is cleared when a fetch starts, and is set
 * again when an address is edited or removed. Edit and delete requests arrive from
 * ProfileAddressAdapter through the RecycleViewOwner callbacks.
 */
package br.com.mibevel.base;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.mibevel.base.adapter.ProfileAddressAdapter;
import br.com.mibevel.base.cashback.CashbackHelper;
import br.com.mibevel.base.utils.ClientProfileImageHelper;
import br.com.mibevel.client.presentation.address.utils.ClientInformeActionsExternalApis;
import br.com.mibevel.clientpresenter.ClientCallback;
import br.com.mibevel.clientpresenter.ClientService;
import br.com.mibevel.controller.enumeration.ModuleName;
import br.com.mibevel.externalapis.ExternalApis;
import br.com.mibevel.provider.enumeration.ConfigurationEnum;
import br.com.mibevel.provider.model.ClientAddress;
import br.com.mibevel.provider.model.ClientData;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.Redirect;
import br.com.mibevel.provider.utils.ServiceObserver;
import br.com.mibevel.redirect.RedirectController;
import br.com.mibevel.redirect.utils.RedirectEvaluator;
import br.com.mibevel.reminders.interfaces.RemindersProfileMenuViewProvider;
import br.com.mibevel.service.singleton.StoreConfig;
import br.com.mibevel.service.singleton.StoreTheme;
import br.com.mibevel.subscription.interfaces.SubscriptionProfileView;
import br.com.mibevel.utils.base.ClientUtils;
import br.com.mibevel.utils.ui.dialog.MibevelDialog;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ProfileActivity extends NavigationMenuActivity implements ProfileAddressAdapter.RecycleViewOwner {

    private ProfileAddressAdapter addressAdapter;
    private RecyclerView addressView;

    /**
     * Protected so subclasses can reach these containers; secondMenu is only made visible by
     * configureSecondMenu, and only when it holds at least one child.
     */
    protected LinearLayout menuView;
    protected LinearLayout secondMenu;

    private CircleImageView profileImage;
    private TextView profileUserName;
    private TextView profileUserEmail;
    private View emptyAddressLabel;

    /**
     * True means the shown address list is stale. It starts true so the first onResume fetches,
     * and later resumes skip the request until an edit or a removal sets it again.
     */
    private boolean reloadAddresses = true;
    private ProgressBar addressLoading;
    /**
     * onCreate calls recoverCurrentAddress on it, the address callback gives it each loaded list,
     * and a successful removal asks it to send the old and new address.
     */
    private ClientInformeActionsExternalApis clientInformeActionsExternalApis =  new ClientInformeActionsExternalApis();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A client who is not logged in is sent to login with a back button and the screen is
        // finished, so none of the view fields below are set in that branch.
        if (!ClientUtils.isLogged()) {
            RedirectEvaluator.evaluate(this, new Redirect(Redirect.RedirectType.LoginWithBackButton));
            finish();
        } else {
            // Inflated with attachToRoot true into the container from NavigationMenuActivity, so
            // root is that container and the lookups below search inside it.
            View root = LayoutInflater.from(this).inflate(R.layout.activity_profile, activity_container, true);
            addressLoading = root.findViewById(R.id.profile_address_loading);
            addressView = root.findViewById(R.id.profile_address_area);
            menuView = root.findViewById(R.id.profile_account_menu_area);
            secondMenu = root.findViewById(R.id.profile_account_second_menu_area);
            profileUserName = root.findViewById(R.id.profile_user_name);
            profileUserEmail = root.findViewById(R.id.profile_user_email);
            profileImage = root.findViewById(R.id.profile_image);
            emptyAddressLabel = root.findViewById(R.id.profile_empty_address_list);

            // Rows appear in list order: order history, edit profile, change password, cashback
            // when configured, exit, then the token entry when allowed.
            List<MenuItem> listMenuItems = new ArrayList<>();
            listMenuItems.add(new MenuItem(getString(R.string.profile_tab_order_history), R.drawable.ic_package, new Redirect(Redirect.RedirectType.OrderList)));
            listMenuItems.add(new MenuItem(getString(R.string.title_edit_profile), R.drawable.ic_edit, new Redirect(Redirect.RedirectType.EditClient)));
            listMenuItems.add(new MenuItem(getString(R.string.label_change_password), R.drawable.ic_lock, new Redirect(Redirect.RedirectType.EditClientPassword)));

            // The cashback row is added only when the store configuration holds a cashback object,
            // and its title comes from CashbackHelper.
            if (StoreConfig.getObjectAny(ConfigurationEnum.cashback) != null) {
                listMenuItems.add(new MenuItem( CashbackHelper.INSTANCE.getTitleProfile(), R.drawable.ic_wallet, new Redirect(Redirect.RedirectType.Cashback)));
            }

            listMenuItems.add(new MenuItem(getString(R.string.label_exit), R.drawable.ic_quit, new Redirect(Redirect.RedirectType.Logoff)));

            // This row runs a callback instead of a redirect, and it appears only when the
            // client's e-mail exactly matches the string resource.
            if(hasClientEmailFcmAccess(getString(R.string.MIBEVEL_EMAIL))){
                listMenuItems.add(new MenuItem( "FCM Token", R.drawable.ic_notification, getMenuItemCallBackFCMToken()));
            }

            showAccountMenu(listMenuItems);

            // The adapter starts empty; addressesReturn fills it after each fetch.
            addressAdapter = new ProfileAddressAdapter(new ArrayList<>(), this);
            // The list's own vertical scrolling is turned off, so the address list does not take
            // scroll gestures itself.
            addressView.setLayoutManager(new LinearLayoutManager(this) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            addressView.setAdapter(addressAdapter);

            // The header background uses the theme's navigation bar color, and both text lines use
            // the navigation bar item color.
            root.findViewById(R.id.profile_info_header).setBackgroundColor(StoreTheme.getInstance(this).getMibevelTheme().getNavigationBarColor().getFormattedColor());
            profileUserName.setTextColor(StoreTheme.getInstance(this).getMibevelTheme().getNavigationBarItensColor().getFormattedColor());
            profileUserEmail.setTextColor(StoreTheme.getInstance(this).getMibevelTheme().getNavigationBarItensColor().getFormattedColor());

            configureSecondMenu();
            clientInformeActionsExternalApis.recoverCurrentAddress();
        }
    }

    @Override
    public void onResume() {
        // Runs on every return to the screen, so header edits made elsewhere show up.
        // loadAddresses does nothing unless reloadAddresses is set.
        super.onResume();
        ExternalApis.INSTANCE.initialize(this);
        ExternalApis.INSTANCE.sendScreen(this, getString(R.string.screen_name_profile));
        showClientInfo();
        loadAddresses();
    }

    @Override
    protected void onPause() {
        // Releases what onResume set up with initialize, before the superclass pauses.
        ExternalApis.INSTANCE.dispose(this);
        super.onPause();
    }

    @Override
    public boolean isOpenByThatRedirect(Redirect redirect) {
        // Tells the redirect code that a Profile redirect is served by this activity.
        return (redirect.getType() == Redirect.RedirectType.Profile);
    }

    @Override
    public void editClientAddress(ClientAddress clientAddress) {
        // The flag is set before leaving, so the next onResume refetches after the address editor
        // returns.
        reloadAddresses = true;
        RedirectController.redirect(this, ModuleName.REGISTER_ADDRESS, clientAddress);
    }

    @Override
    public void removeClientAddress(final ClientAddress clientAddress) {

        // When this boolean resource is true, delete requests are ignored: no dialog and no
        // service call.
        boolean disableDialogDeleteAddress = getResources().getBoolean(R.bool.MIBEVEL_DISABLE_PROFILE_DELETE_ADDRESS);
        if (disableDialogDeleteAddress) {
            return;
        }

        final MibevelDialog dialog = new MibevelDialog(this, MibevelDialog.Type.INFORMATION);
        dialog.setTitle(R.string.confirm_remove_address_dialog_title);
        dialog.setDescription(R.string.confirm_remove_address_dialog_description);
        dialog.setOkText(R.string.label_yes);
        dialog.setCancelText(R.string.label_no);
        // OK closes the dialog and then calls the service; cancel only closes it.
        dialog.setOnOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                removeClientAddressFromService(clientAddress);
            }
        });
        dialog.setOnCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Adds any feature menu views that exist and shows the container only if at least one was
     * added. For example, with a reminders view and no subscription view, it gets one child and
     * becomes visible.
     */
    protected void configureSecondMenu() {

        addToSecondMenu(getSubscriptionMenuView(), getRemindersMenuView());

        if (secondMenu.getChildCount() > 0) {
            secondMenu.setVisibility(View.VISIBLE);
        }

    }

    private View getSubscriptionMenuView() {
        SubscriptionProfileView.Companion.getInstance();
        return null;
    }

    /**
     * The reminders provider may be absent, in which case nothing is added. Otherwise its view is
     * built with secondMenu as the parent.
     */
    private View getRemindersMenuView() {
        RemindersProfileMenuViewProvider instance = RemindersProfileMenuViewProvider.Companion.getInstance();
        if (instance != null) {
            return instance.getProfileMenuView(secondMenu);
        }
        return null;
    }

    /**
     * Null views are skipped, and the rest are appended in argument order.
     */
    private void addToSecondMenu(View... views) {
        for (View v : views) {
            if (v != null) {
                secondMenu.addView(v);
            }
        }

    }

    /**
     * On success, the removal is reported, the dialog is hidden, and the list reloads at once
     * rather than waiting for onResume. On error, the flag is left unchanged and the shown list
     * stays.
     */
    private void removeClientAddressFromService(ClientAddress clientAddress) {
        showLoadingDialog();
        ClientService.getInstance().removeAddress(clientAddress, new ServiceObserver<String>(String.class) {
            @Override
            public void onSuccess(String string) {
                clientInformeActionsExternalApis.sendInformeOldAddressAndNewAddress();
                dismissLoadingDialog();
                reloadAddresses = true;
                loadAddresses();
            }

            @Override
            public void onError(MibevelError error) {
                dismissLoadingDialog();
                showError(error);
            }
        });
    }

    /**
     * With no client data the header is left as it is. With no first name (null or empty), the
     * e-mail takes the name line and the e-mail line is blanked. Otherwise the name line shows the
     * greeting formatted with the first name, and the e-mail goes below.
     */
    private void showClientInfo() {
        ClientData clientData = ClientUtils.get();

        if (clientData == null) {
            return;
        }

        if (clientData.getFirstName() == null || clientData.getFirstName().isEmpty()) {
            profileUserName.setText(clientData.getEmail());
            profileUserEmail.setText("");
        } else {
            profileUserName.setText(getResources().getString(R.string.greeting_navigation_header, clientData.getFirstName()));
            profileUserEmail.setText(clientData.getEmail());
        }

        // Loads the client's picture into the circle view, with the user placeholder as fallback.
        new ClientProfileImageHelper(profileImage,clientData, R.drawable.placeholder_usuario_menu).apply();
    }

    private void loadAddresses() {
        if (!reloadAddresses) {
            return;
        }
        // The flag is cleared before the request, so a resume while it is still in flight does not
        // start a second fetch.
        reloadAddresses = false;
        // The spinner shows and the list and empty label are hidden until the callback arrives.
        addressLoading.setVisibility(View.VISIBLE);
        addressView.setVisibility(View.GONE);
        emptyAddressLabel.setVisibility(View.GONE);

        // The request carries only the token of the logged-in client, which is copied into a fresh
        // ClientData.
        ClientData clientData = new ClientData();
        clientData.setToken(ClientUtils.get().getToken());
        ClientService.getInstance(this).getAddresses(clientData, addressesReturn);
    }

    /**
     * On success, the spinner is hidden and the list shown. The empty label shows when the list is
     * null or empty. The list goes to the informe helper and the adapter, and then the whole list
     * is redrawn. The error path only shows the error and leaves visibility as loadAddresses set
     * it.
     */
    ClientCallback.AddressesReturn addressesReturn = new ClientCallback.AddressesReturn() {
        @Override
        public void returnSuccess(List<? extends ClientAddress> listAddress) {
            addressLoading.setVisibility(View.GONE);
            addressView.setVisibility(View.VISIBLE);
            emptyAddressLabel.setVisibility(listAddress == null || listAddress.isEmpty() ? View.VISIBLE : View.GONE);
            clientInformeActionsExternalApis.setCurrentAvailableClientAddress(listAddress);
            addressAdapter.updateClientAddresses((List<ClientAddress>)listAddress);
            addressAdapter.notifyDataSetChanged();
        }

        @Override
        public void returnError(MibevelError error) {
            showError(error);
        }

    };



    /**
     * Each row is inflated with menuView as parent but not attached, so it gets that parent's
     * layout params, and is then added by hand in list order.
     */
    private void showAccountMenu(List<MenuItem> listMenuItems) {
        LayoutInflater inflater = LayoutInflater.from(this);
        for (final MenuItem item : listMenuItems) {
            View itemView = inflater.inflate(R.layout.adapter_profile_account_menu, menuView, false);
            ((ImageView) itemView.findViewById(R.id.profile_menu_item_icon)).setImageResource(item.getIcon());
            ((TextView) itemView.findViewById(R.id.profile_menu_item_label)).setText(item.getName());

            // Checks the redirect first, then the intent, then the callback. Each constructor sets
            // just one of them, so only one action runs per row.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.getRedirect() != null) {
                        RedirectEvaluator.evaluate(ProfileActivity.this, item.getRedirect());
                    } else if (item.getIntent() != null) {
                        startActivity(item.getIntent());
                    } else if (item.getMenuItemCallBack() != null) {
                        item.getMenuItemCallBack().execute();
                    }
                }
            });

            menuView.addView(itemView);
        }
    }

    /**
     * A menu row with a label, an icon resource and one action: a redirect, an intent or a
     * callback.
     */
    private class MenuItem {
        private String name;
        private Redirect redirect;
        private int icon;
        private Intent intent;
        private MenuItemCallBack menuItemCallBack;

        public MenuItem(String name, int icon, Redirect redirect){
            this.name = name;
            this.icon = icon;
            this.redirect = redirect;
        }

        public MenuItem(String name, int icon, Intent intent){
            this.name = name;
            this.icon = icon;
            this.intent = intent;
        }

        public MenuItem(String name, int icon, MenuItemCallBack menuItemCallBack){
            this.name = name;
            this.icon = icon;
            this.menuItemCallBack = menuItemCallBack;
        }

        public String getName() {
            return name;
        }

        public Redirect getRedirect() {
            return redirect;
        }

        public int getIcon() {
            return icon;
        }

        public Intent getIntent() {
            return intent;
        }

        public MenuItemCallBack getMenuItemCallBack(){
            return menuItemCallBack;
        }
    }

    /**
     * An action run directly on click, used for rows that neither redirect nor start an activity.
     */
    private interface MenuItemCallBack{
        void execute();
    }

    /**
     * Fetches the Firebase Cloud Messaging token asynchronously. On failure it logs a warning and
     * stops; on success it copies the token as plain text to the clipboard.
     */
    private MenuItemCallBack getMenuItemCallBackFCMToken(){
        return new MenuItemCallBack() {
            @Override
            public void execute() {
                FirebaseMessaging.getInstance().getToken()
                        .addOnCompleteListener(new OnCompleteListener<String>() {
                            @Override
                            public void onComplete(Task<String> task) {
                                if (!task.isSuccessful()) {
                                    Log.w("FCM Token", "Fetching FCM registration token failed", task.getException());
                                    return;
                                }

                                // Get new FCM registration token
                                String token = task.getResult();

                                //copia a chave fcm para memória
                                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText("fcm token", token);
                                clipboard.setPrimaryClip(clip);

                                // Android 13 and later show their own confirmation when the
                                // clipboard changes, so the toast appears only up to S_V2.
                                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                                    Toast.makeText(getContext(), "Token Copiado", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }
        };
    }

    /**
     * The check is exact and case-sensitive, using String.equals, so an e-mail differing only in
     * letter case gets false. It also gives false when there is no client or no e-mail.
     */
    private boolean hasClientEmailFcmAccess(String mibevelEmails){
        ClientData clientData = ClientUtils.get();
        String clientEmail;

        if(clientData == null || clientData.getEmail() == null) {
            return false;
        }else{
            clientEmail = clientData.getEmail();
            if(clientEmail.equals(mibevelEmails)){
                return true;
            }
        }
        return false;
    }
}
