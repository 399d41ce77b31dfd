/*
 * Keeps one store theme for the whole app. init fills it from Cache only while none is set, and
 * setMibevelTheme replaces it with a downloaded one. getUIFormat falls back to the built-in theme
 * when none is set, and to ROUNDED when the theme has no format.
 */
package br.com.mibevel.service.singleton;

import android.content.Context;

import br.com.mibevel.provider.model.MibevelColor;
import br.com.mibevel.provider.model.MibevelTheme;
import br.com.mibevel.provider.utils.UIFormat;

/**
 * Holds the store theme in use: the downloaded one, the cached one from an earlier start, or none
 * yet (callers then take the mocked theme).
 */
public class StoreTheme {
    private static final StoreTheme instance = new StoreTheme();
    private MibevelTheme mibevelTheme;

    public static void init(Context context) {
        // Once a theme is set, later init calls keep it instead of reloading the cache.
        if (instance.mibevelTheme == null) {
            instance.mibevelTheme = new Cache().getTheme();
        }
    }

    public static StoreTheme getInstance() {
        return instance;
    }

    public static StoreTheme getInstance(Context context) {
        init(context);
        return instance;
    }

    public MibevelTheme getMibevelTheme() {
        return mibevelTheme;
    }

    public void setMibevelTheme(MibevelTheme mibevelTheme) {
        this.mibevelTheme = mibevelTheme;
    }

    public UIFormat getUIFormat() {
        MibevelTheme theme = mibevelTheme == null ? getMockedTheme() : mibevelTheme;
        return theme.getUIFormat() == null ? UIFormat.ROUNDED : theme.getUIFormat();
    }

    public static MibevelTheme getMockedTheme() {
        // A new theme is built on each call. The same primary colour object fills the first and
        // the fourth argument.
        MibevelColor primary = new MibevelColor(21, 101, 192);
        return new MibevelTheme(primary, new MibevelColor(255, 143, 0), new MibevelColor(46, 125, 50),
                primary, new MibevelColor(255, 255, 255), new MibevelColor(33, 33, 33), UIFormat.ROUNDED);
    }
}
