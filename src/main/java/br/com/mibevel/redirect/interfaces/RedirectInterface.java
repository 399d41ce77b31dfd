package br.com.mibevel.redirect.interfaces;

import android.app.Activity;
import android.content.Context;

import io.reactivex.rxjava3.core.Observable;

/**
 * Opens a module's screen; the badge tells how many items the module shows as pending.
 */
public interface RedirectInterface {
    boolean isEnabled();

    int getBadgeCount();

    Observable<?> getBadgeObservable();

    void redirect(Context context, Object param);

    void redirect(Activity activity, int code, Object param);

    default void redirect(Context context) {
        redirect(context, null);
    }
}
