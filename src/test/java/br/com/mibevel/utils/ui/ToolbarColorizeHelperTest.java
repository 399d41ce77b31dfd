/*
 * Checks colorizeToolbar on a Toolbar set as the content of a bare AppCompatActivity, with a white
 * ColorDrawable as the navigation icon and a title. After colorizing with red, the icon must carry
 * a red MULTIPLY color filter and the title's TextView must show red text.
 */
package br.com.mibevel.utils.ui;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolbarColorizeHelperTest {

    @Test
    public void colorizeTintsTitleAndNavigationIconWithTheStoreColor() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Toolbar toolbar = new Toolbar(activity);
        activity.setContentView(toolbar);
        // The same drawable object is kept so that its color filter can be read after colorizing.
        ColorDrawable icon = new ColorDrawable(Color.WHITE);
        toolbar.setNavigationIcon(icon);
        toolbar.setTitle("Mibevel");

        ToolbarColorizeHelper.colorizeToolbar(toolbar, Color.RED, activity);

        assertEquals(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY), icon.getColorFilter());
        TextView title = null;
        // Toolbar creates the title TextView when setTitle is called, so it is found among the
        // children. If several TextViews are present, the last one wins.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof TextView) title = (TextView) toolbar.getChildAt(i);
        }
        assertEquals(Color.RED, title.getCurrentTextColor());
    }
}
