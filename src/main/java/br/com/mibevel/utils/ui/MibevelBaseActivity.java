/*
 * Abstract base activity that owns one reusable loading dialog and one reusable toast, wires up a
 * toolbar after setContentView, and passes activity results to registered listeners. When the
 * inflated layout contains a view with id toolbar, setContentView installs it as the support
 * action bar, shows the store logo and tints it through ToolbarColorizeHelper. All tint colors
 * come from getMibevelTheme, which falls back to StoreTheme's mocked theme when no theme is
 * loaded. Static overloads let code holding a plain Activity reach the dialog and toast. For
 * activities that are not subclasses, those overloads only log an error.
 */
package br.com.mibevel.utils.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.transition.Transition;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.MibevelTheme;
import br.com.mibevel.service.singleton.MibevelConfig;
import br.com.mibevel.service.singleton.StoreTheme;
import br.com.mibevel.utils.ui.dialog.MibevelProgressDialog;
import br.com.mibevel.utils.ui.dialog.MibevelToastNotification;
import br.com.mibevel.utils.ui.helper.LifeCycleActivity;
import br.com.mibevel.utils.ui.interfaces.ActivityForResultListener;
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface;
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface;
import br.com.mibevel.utils.ui.interfaces.MibevelToastInterface;

import java.util.ArrayList;
import java.util.List;

public abstract class MibevelBaseActivity extends LifeCycleActivity implements LoadingDialogInterface, ErrorHandlerInterface, MibevelToastInterface {

    private static final String LOG_TAG = "MibevelBaseActivity";

    protected Toolbar toolbar;
    /**
     * Created lazily by the first showLoadingDialog call and reused after that. It is never set
     * back to null, so later calls show the same instance again.
     */
    private MibevelProgressDialog loading = null;
    /**
     * Single toast instance shared by both showToast overloads. It is created on first use and
     * cancelled in onDestroy.
     */
    private MibevelToastNotification toast = null;
    /**
     * onActivityResult checks these in insertion order. Nothing in this class removes an entry.
     */
    private final ArrayList<ActivityForResultListener> resultListener = new ArrayList<>();


    /**
     * If the activity is not a MibevelBaseActivity, this logs an error and prints a stack trace
     * instead of throwing, so the caller carries on with no dialog.
     */
    public static void showLoadingDialog(Activity activity) {
        if (activity instanceof MibevelBaseActivity) {
            ((MibevelBaseActivity) activity).showLoadingDialog();
        } else {
            Log.e(LOG_TAG, "Activity passada não extende a MibevelBaseActivity");
            new Exception().printStackTrace();
        }
    }

    public static void showLoadingDialog(Activity activity, String message) {
        if (activity instanceof MibevelBaseActivity) {
            ((MibevelBaseActivity) activity).showLoadingDialog(message);
        } else {
            Log.e(LOG_TAG, "Activity passada não extende a MibevelBaseActivity");
            new Exception().printStackTrace();
        }
    }

    public static void dissmissLoadingDialog(Activity activity) {
        if (activity instanceof MibevelBaseActivity) {
            ((MibevelBaseActivity) activity).dismissLoadingDialog();
        } else {
            Log.e(LOG_TAG, "Activity passada não extende a MibevelBaseActivity");
            new Exception().printStackTrace();
        }
    }


    @Override
    public void showLoadingDialog(final String message) {
        if (loading == null) {
            this.loading = new MibevelProgressDialog(this, message);
            // The dialog cannot be cancelled by the user. It closes only through
            // dismissLoadingDialog or onDestroy.
            this.loading.setCancelable(false);
            this.loading.setIndeterminate(true);
            this.loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            if (loading.getWindow() != null) {
                // A transparent window background leaves only the dialog's own content visible.
                this.loading.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }

        // If the dialog is already visible, only its text is replaced, so repeated calls never
        // stack dialogs. In both branches a null or empty message becomes default_loading_message.
        if (loading.isShowing()) {
            this.loading.setText(TextUtils.isEmpty(message) ? getString(R.string.default_loading_message) : message);
        } else
            this.loading.show(TextUtils.isEmpty(message) ? getString(R.string.default_loading_message) : message);
    }

    protected void showLoadingDialog() {
        this.showLoadingDialog(getResources().getString(R.string.default_loading_message));
    }

    @Override
    public void dismissLoadingDialog() {
        // Cancel leaves the field set, so the next showLoadingDialog reuses this instance.
        // Exceptions thrown by cancel are swallowed, and calling this before any show does
        // nothing.
        if (loading != null) {
            try {
                loading.cancel();
            } catch (Exception ex) {
            }
        }
    }

    @Override
    protected void onDestroy() {

        // The dialog and toast are cancelled before super.onDestroy so neither stays attached to a
        // window that is going away.
        if (this.loading != null)
            this.loading.cancel();

        if (this.toast != null)
            this.toast.cancel();

        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.toolbar = toolbar;

        if (toolbar == null) {
            return;
        }

        this.setSupportActionBar(toolbar);
        ImageView logo = getLogo();
        if (logo != null) {
            // A store logo id of zero or less counts as unset, so the bundled logo drawable is
            // shown instead.
            if (MibevelConfig.getInstance().getStoreLogoId() <= 0)
                logo.setImageResource(R.drawable.logo);
            else
                logo.setImageResource(MibevelConfig.getInstance().getStoreLogoId());

            logo.setVisibility(View.VISIBLE);
        }

        // Tinting runs after setSupportActionBar has installed the toolbar.
        // setDisplayHomeAsUpEnabled runs it again because it can add a navigation button later.
        updateColor();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Listeners are asked in registration order. The first one that returns true consumes the
        // result and super is skipped. super runs only when no listener claims the result.
        for (ActivityForResultListener iter : resultListener) {
            if (iter.onActivityResult(requestCode, resultCode, data))
                return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected Toolbar getToolbar() {
        return this.toolbar;
    }

    private ImageView getLogo() {
        return toolbar == null ? null : (ImageView) toolbar.findViewById(R.id.toolbar_logo);
    }


    /**
     * mutate keeps the color filter from spreading to other views that share the same drawable
     * state. SRC_IN keeps the icon's alpha and replaces its color with the theme's navigation item
     * color.
     */
    protected Drawable tintNavigationIcon(@Nullable Drawable icon) {
        if (icon == null)
            return null;

        icon = icon.mutate();
        icon.setColorFilter(this.getMibevelTheme().getNavigationBarItensColor().getFormattedColor(), PorterDuff.Mode.SRC_IN);

        return icon;
    }

    protected Drawable tintNavigationIcon(int drawableRes) {
        Drawable icon = ContextCompat.getDrawable(this, drawableRes);

        if (icon == null) {
            return null;
        }

        icon = icon.mutate();
        // Loads the cached theme when none is in memory, then reads it through getMibevelTheme,
        // with the same mocked-theme fallback as the other overload.
        StoreTheme.init(this);
        icon.setColorFilter(this.getMibevelTheme().getNavigationBarItensColor().getFormattedColor(), PorterDuff.Mode.SRC_IN);

        return icon;
    }


    /**
     * The item's icon is replaced with a tinted copy. A null icon stays null.
     */
    public void tintNavigationIcon(MenuItem item) {
        if (item == null)
            return;

        item.setIcon(tintNavigationIcon(item.getIcon()));
    }

    protected void updateColor() {
        if (this.toolbar == null) {
            return;
        }

        ToolbarColorizeHelper.colorizeToolbar(toolbar, this.getMibevelTheme().getNavigationBarItensColor().getFormattedColor(), this);
    }

    /**
     * Posted so it runs after the toolbar has laid out its ActionMenuView, whose children may not
     * exist yet at call time. Only TextView children of that menu view are recolored.
     */
    protected void updateActionTextColor() {
        if (this.toolbar == null) {
            return;
        }

        this.toolbar.post(new Runnable() {
            public void run() {
                for (int i = 0; i < toolbar.getChildCount(); i++) {
                    View v = toolbar.getChildAt(i);
                    if (v instanceof ActionMenuView) {
                        for (int j = 0; j < ((ActionMenuView) v).getChildCount(); j++) {
                            final View innerView = ((ActionMenuView) v).getChildAt(j);
                            if (innerView instanceof TextView) {
                                ((TextView) innerView).setTextColor(getMibevelTheme().getNavigationBarItensColor().getFormattedColor());
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Runs right away, so only ImageButtons already present as direct toolbar children are tinted,
     * such as the navigation button.
     */
    public void updateToolbarBackButtonColor() {
        if (toolbar == null) return;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View v = toolbar.getChildAt(i);
            if (v instanceof ImageButton) {
                ((ImageButton) v).setColorFilter(getMibevelTheme().getNavigationBarItensColor().getFormattedColor());
            }
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // The logo and the title alternate. A non-empty title hides the logo, while a null or
        // empty title shows it again.
        super.setTitle(title);
        ImageView logo = getLogo();
        if (logo == null) return;
        if (title != null && !title.toString().isEmpty())
            logo.setVisibility(View.GONE);
        else logo.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(int titleId) {
        // This resource-id overload always hides the logo, without looking at the resolved string.
        ImageView logo = getLogo();
        if (logo != null) logo.setVisibility(View.GONE);
        super.setTitle(titleId);
    }

    public void setDisplayHomeAsUpEnabled(boolean flag) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(flag);
            // Enabling the up arrow adds a navigation button, so the toolbar colors are reapplied.
            updateColor();
        }
    }


    /**
     * Default onBackPressed behavior
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home/up button behaves the same as the back key.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Shows a simple Toast with an error
     */
    @Override
    public void showError(MibevelError error) {

        // A non-empty message from the error is shown as is. Otherwise the code selects a
        // localized string, and codes without a case show nothing. error must be non-null.
        if (!TextUtils.isEmpty(error.getMessage())) {
            Toast.makeText(this, error.getMessage(), Toast.LENGTH_SHORT).show();
        } else {
            switch (error.getCode()) {
                case -3:
                case -1:
                    Toast.makeText(this, getString(R.string.error_message_unexpected), Toast.LENGTH_SHORT).show();
                    break;
                case -1003:
                    Toast.makeText(this, getString(R.string.error_message_access_blocked), Toast.LENGTH_SHORT).show();
                    break;
                case -6:
                    Toast.makeText(this, getString(R.string.error_message_not_implemented), Toast.LENGTH_SHORT).show();
                    break;
                case -2:
                    Toast.makeText(this, getString(R.string.error_message_no_connection), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * Shows a toast with a message or a list of messages
     */
    @Override
    public void showToast(MibevelError message) {

        // If MibevelToast is unused, creates a new one. Otherwise, cancel.
        if (this.toast == null) {
            this.toast = new MibevelToastNotification(this);
        } else {
            this.toast.cancel();
        }

        // Cancelling first means at most one toast from this activity is on screen, and the same
        // instance then displays the new content.
        this.toast.setMessage(message);
        this.toast.show();
    }


    /**
     * Shows a toast with a message or a list of messages
     */
    @Override
    public void showToast(List<? extends MibevelError> messages) {

        // If MibevelToast is unused, creates a new one. Otherwise, cancel.
        if (this.toast == null) {
            this.toast = new MibevelToastNotification(this);
        } else {
            this.toast.cancel();
        }

        // The wildcard-typed list is copied into an ArrayList<MibevelError> before it is passed to
        // setMessages.
        ArrayList<MibevelError> tmp = new ArrayList<>(messages);
        this.toast.setMessages(tmp);
        this.toast.show();
    }

    public static void showToast(Activity activity, MibevelError error) {
        if (activity instanceof MibevelBaseActivity) {
            ((MibevelBaseActivity) activity).showToast(error);
        } else {
            Log.e(LOG_TAG, "Activity passada não extende a MibevelBaseActivity");
            new Exception().printStackTrace();
        }
    }

    public static void showToast(Activity activity, List<MibevelError> errors) {
        if (activity instanceof MibevelBaseActivity) {
            ((MibevelBaseActivity) activity).showToast(errors);
        } else {
            Log.e(LOG_TAG, "Activity passada não extende a MibevelBaseActivity");
            new Exception().printStackTrace();
        }
    }


    /**
     * Adds a listener the caller has already built. createListener below instead builds one bound
     * to this activity and the request code. Both return the listener for chaining.
     */
    protected ActivityForResultListener registerListener(ActivityForResultListener listener) {
        this.resultListener.add(listener);
        return listener;
    }

    protected ActivityForResultListener createListener(int requestCode) {
        ActivityForResultListener listener = new ActivityForResultListener(this, requestCode);
        this.resultListener.add(listener);
        return listener;
    }

    protected MibevelTheme getMibevelTheme() {
        // When the singleton holds no theme, StoreTheme.getMockedTheme is used, so the tint code
        // here does not have to handle a missing theme.
        MibevelTheme mibevelTheme = StoreTheme.getInstance().getMibevelTheme();
        return mibevelTheme == null ? StoreTheme.getMockedTheme() : mibevelTheme;
    }

    protected void configureTransition() {
        // Rewrites both window transitions so their animations skip the system bars and the
        // toolbar.
        this.getWindow().setEnterTransition(configureTransition(this.getWindow().getEnterTransition()));
        this.getWindow().setExitTransition(configureTransition(this.getWindow().getExitTransition()));
    }

    private Transition configureTransition(Transition transition) {
        // A window with no transition configured keeps null.
        if (transition == null) {
            return null;
        }

        transition.excludeTarget(android.R.id.navigationBarBackground, true);
        transition.excludeTarget(android.R.id.statusBarBackground, true);
        transition.excludeTarget(R.id.toolbar, true);
        return transition;
    }

    /**
     * Returns the activity itself as its Context.
     */
    protected Context getContext() {
        return this;
    }
}
