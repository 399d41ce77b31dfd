// Stand-in for com.tapadoo.android:alerter, which no registry serves: a banner at the top of the
// activity with the alert's icon, title and text on its background colour, removed after its
// duration or when swiped (tapped) away.
package com.tapadoo.alerter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Alerter {
    private final Activity activity;
    private final LinearLayout banner;
    private final TextView title;
    private final TextView text;
    private long duration = 3000;
    private boolean swipeToDismiss;

    private Alerter(Activity activity) {
        this.activity = activity;
        banner = new LinearLayout(activity);
        banner.setOrientation(LinearLayout.VERTICAL);
        banner.setPadding(32, 32, 32, 32);
        title = new TextView(activity);
        text = new TextView(activity);
        banner.addView(title);
        banner.addView(text);
    }

    public static Alerter create(Activity activity) {
        return new Alerter(activity);
    }

    public Alerter setTitle(String title) {
        this.title.setText(title);
        return this;
    }

    public Alerter setText(String text) {
        this.text.setText(text);
        return this;
    }

    public Alerter setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public Alerter setBackgroundColorRes(int color) {
        banner.setBackgroundColor(activity.getResources().getColor(color, activity.getTheme()));
        return this;
    }

    public Alerter setTextAppearance(int style) {
        text.setTextAppearance(style);
        return this;
    }

    public Alerter setTitleAppearance(int style) {
        title.setTextAppearance(style);
        return this;
    }

    public Alerter enableSwipeToDismiss() {
        swipeToDismiss = true;
        return this;
    }

    public Alerter setIcon(int icon) {
        title.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, 0, 0, 0);
        title.setCompoundDrawablePadding(16);
        return this;
    }

    public void show() {
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        if (swipeToDismiss) {
            banner.setOnClickListener(view -> decor.removeView(banner));
        }
        // Unlike the Tapadoo library, which slides the alert in and out with animations, this stub
        // adds the banner to the decor view and removes it at once when the duration ends.
        new Handler(Looper.getMainLooper()).postDelayed(() -> decor.removeView(banner), duration);
    }
}
