package br.com.mibevel.base.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import br.com.mibevel.cart.manager.CartRepository;
import br.com.mibevel.environmentpresenter.EnvironmentCallback;
import br.com.mibevel.environmentpresenter.EnvironmentService;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.SetEvent;
import br.com.mibevel.service.singleton.MibevelConfig;

import com.bumptech.glide.Glide;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.UUID;

/**
 * Small helpers shared by the screens.
 */
public class Methods {
    private static final String SESSION_KEY = "SessionKey";

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null && view != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static String getSessionKey(Context context) {
        try {
            return MibevelConfig.getInstance().getSharedPreferences(context).getString(SESSION_KEY, null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Makes a new session key for this install.
     */
    public static void setSessionKey(Context context) {
        try {
            MibevelConfig.getInstance().getSharedPreferences(context).edit()
                    .putString(SESSION_KEY, UUID.randomUUID().toString()).apply();
        } catch (Exception ignored) {
        }
    }

    public static File getMibevelFontPath(Context context) {
        return new File(context.getFilesDir(), "mibevelFiles");
    }

    /**
     * The store's icon font, downloaded at start-up.
     */
    public static File getMibevelFontFile(Context context) {
        return new File(getMibevelFontPath(context), "mibevel-font.ttf");
    }

    /**
     * The downloaded icon font, or null when there is none.
     */
    public static Typeface getMibevelFont(Context context) {
        File file = getMibevelFontFile(context);
        try {
            return file.exists() ? Typeface.createFromFile(file) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static void downloadImageForCache(Context context, String url) {
        Glide.with(context).download(url).preload();
    }

    /**
     * The preference key of the profile picture URL of the client with that e-mail.
     */
    public static String returnKeyProfilePicture(String email) {
        return "ProfilePicture_" + email;
    }

    /**
     * Forgets the order form (the cart) kept on the device.
     */
    public static void CleanOrderFormSP(Context context) {
        CartRepository.getInstance().clearCart();
    }

    public static boolean isSkypeClientInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.skype.raider", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void goToMarketSkype(Context context) {
        goToMarket(context, "com.skype.raider");
    }

    public static void goToMarketWhatsApp(Context context) {
        goToMarket(context, "com.whatsapp");
    }

    /**
     * The app's page in the store app, else on the store's site.
     */
    private static void goToMarket(Context context, String packageName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Opens the dialer with the number filled in; without a dialer, as on many tablets, nothing
     * happens.
     */
    public static void dial(Context context, String number) {
        try {
            context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
        } catch (ActivityNotFoundException e) {
            // no dialer
        }
    }

    /**
     * The height the text takes at that size across the screen's width.
     */
    public static int getTextViewHeight(Context context, String text, float textSize) {
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setText(text);
        int width = context.getResources().getDisplayMetrics().widthPixels;
        textView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return textView.getMeasuredHeight();
    }

    /**
     * Tells the backend that the event of that type happened to the item with that id.
     */
    public static void setEvent(String id, Context context, int type) {
        EnvironmentService.getInstance(context).setEvent(new SetEvent(String.valueOf(type), id), new EnvironmentCallback.StringReturn() {
            @Override
            public void returnError(MibevelError error) {
            }

            @Override
            public void returnSuccess(String result) {
            }
        });
    }

    /**
     * A date sent as "yyyy-MM-dd…", as "dd/MM/yyyy"; any other text as it is.
     */
    public static String formatDate(String date) {
        try {
            return new SimpleDateFormat("dd/MM/yyyy", Locale.ROOT).format(new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }
}
