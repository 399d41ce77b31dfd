/*
 * Tints a toolbar with one color using a MULTIPLY color filter, applied in three ways. ImageButton
 * children are filtered immediately, and compound drawables of action items are filtered in
 * runnables posted to each item. The overflow icon is tinted by a global layout listener on the
 * activity's decor view, which removes itself once it finds the overflow button inside an
 * ActionMenuView.
 */
package br.com.mibevel.utils.ui;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

public class ToolbarColorizeHelper {

    public static void colorizeToolbar(Toolbar toolbar, int toolbarIconsColor, Activity activity) {
        // MULTIPLY scales each channel by the color. For example, a white pixel tinted with
        // 0xFF2196F3 becomes 0xFF2196F3, while a black pixel stays black, so icons drawn in white
        // take the exact color.
        final PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(toolbarIconsColor, PorterDuff.Mode.MULTIPLY);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            final View v = toolbar.getChildAt(i);
            if (v instanceof ImageButton) {
                ((ImageButton) v).getDrawable().setColorFilter(colorFilter);
            }
            // Action items live inside the ActionMenuView child, one level below the toolbar,
            // hence the nested loop.
            if (v instanceof ActionMenuView) {
                for (int j = 0; j < ((ActionMenuView) v).getChildCount(); j++) {
                    final View innerView = ((ActionMenuView) v).getChildAt(j);
                    if (innerView instanceof ActionMenuItemView) {
                        // Drawables are tinted in a posted runnable because ActionMenuItemView may
                        // swap them during layout. Null slots are skipped when the loop runs, and
                        // again in the runnable, which reads each slot afresh.
                        for (int k = 0; k < ((ActionMenuItemView) innerView).getCompoundDrawables().length; k++) {
                            if (((ActionMenuItemView) innerView).getCompoundDrawables()[k] != null) {
                                final int finalK = k;
                                innerView.post(new Runnable() {
                                    public void run() {
                                        final Drawable drawable = ((ActionMenuItemView) innerView).getCompoundDrawables()[finalK];
                                        if (drawable != null) {
                                            drawable.setColorFilter(colorFilter);
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            }
            // The title and subtitle text take the same color as the icons.
            toolbar.setTitleTextColor(toolbarIconsColor);
            toolbar.setSubtitleTextColor(toolbarIconsColor);
            setOverflowButtonColor(activity, colorFilter);
        }
    }

    /**
     * The overflow button may not exist until layout has run, so the search waits for a global
     * layout pass instead of running now.
     */
    private static void setOverflowButtonColor(final Activity activity, final PorterDuffColorFilter colorFilter) {
        final ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        final ViewTreeObserver viewTreeObserver = decorView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The overflow button is found by its content description, appcompat's
                // abc_action_menu_overflow_description string.
                final String overflowDescription = activity.getString(R.string.abc_action_menu_overflow_description);
                final ArrayList<View> outViews = new ArrayList<>();
                decorView.findViewsWithText(outViews, overflowDescription,
                        View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
                // If there is no match yet, the listener stays registered and tries again on the
                // next layout.
                if (outViews.isEmpty()) {
                    return;
                }
                // Only the first match is used. The listener is removed only when that view sits
                // inside an ActionMenuView; otherwise it keeps listening.
                ViewParent parent = outViews.get(0).getParent();
                if (parent instanceof ActionMenuView) {
                    ActionMenuView amv = (ActionMenuView) parent;
                    if (amv.getOverflowIcon() != null) {
                        amv.getOverflowIcon().setColorFilter(colorFilter);
                    }
                    removeOnGlobalLayoutListener(decorView, this);
                }
            }
        });
    }

    private static void removeOnGlobalLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener) {
        v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

}
