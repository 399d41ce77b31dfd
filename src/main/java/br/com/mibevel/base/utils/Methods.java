package br.com.mibevel.base.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import br.com.mibevel.cart.manager.CartRepository;
import br.com.mibevel.service.singleton.MibevelConfig;

import com.bumptech.glide.Glide;

import java.io.File;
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
}
