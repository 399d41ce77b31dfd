package br.com.mibevel.service.singleton;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.MenuItem;

import br.com.mibevel.R;
import br.com.mibevel.service.MibevelApplication;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * The app's own settings: its preferences file and the store logo.
 */
public class MibevelConfig {
    private static final String PREFERENCES = "MibevelPreferences";
    private static final MibevelConfig instance = new MibevelConfig();
    /**
     * The e-mail of the last login attempt.
     */
    public static String clientEmail;
    private MenuItem cartItem;

    public static MibevelConfig getInstance() {
        return instance;
    }

    public SharedPreferences getSharedPreferences(Context context) throws GeneralSecurityException, IOException {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * The same preferences, for the app's own classes, which have no checked exceptions to handle.
     */
    public SharedPreferences getPreferences() {
        return MibevelApplication.getInstance().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * 0 means no store logo: the toolbar shows the bundled one.
     */
    public int getStoreLogoId() {
        return 0;
    }

    /**
     * The images of the three tutorial pages; -1 means none.
     */
    public int getTutorialImage() {
        return R.drawable.tutorial_one;
    }

    public int getTutorialImage1() {
        return R.drawable.tutorial_two;
    }

    public int getTutorialImage2() {
        return R.drawable.tutorial_three;
    }

    /**
     * The cart entry of the first toolbar menu that showed one.
     */
    public MenuItem getCartItem() {
        return cartItem;
    }

    public void setCartItem(MenuItem cartItem) {
        this.cartItem = cartItem;
    }
}
