/*
 * Walks the tutorial pager one page at a time by clicking each page fragment's own button, and
 * checks the pager's current item after each click.
 */
package br.com.mibevel.base;

import static br.com.mibevel.AppDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import br.com.mibevel.AppDriver;
import br.com.mibevel.base.fragment.SplashOneFragment;
import br.com.mibevel.base.fragment.SplashTheeFragment;
import br.com.mibevel.base.fragment.SplashTwoFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    /** The button of the given page. */
    private static View button(FragmentActivity tutorial, Class<? extends Fragment> page) {
        for (Fragment fragment : tutorial.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                return fragment.requireView().findViewById(R.id.go_shop);
            }
        }
        throw new AssertionError("no page " + page);
    }

    @After
    public void tearDown() {
        AppDriver.stop();
    }

    @Test
    public void eachPagesButtonMovesTheTutorialOnUntilTheLast() throws Exception {
        // the pages take the store's theme, which the start downloads
        AppDriver.start(data -> { });
        AppDriver.startToHome();
        // The tutorial is set up on its own after the app reached home, so the theme loaded by the
        // start is already in place.
        FragmentActivity tutorial = Robolectric.setupActivity(TutorialActivity.class);
        ViewPager pager = tutorial.findViewById(R.id.tutorial_pager);
        assertEquals("Bem-vindo", texts(pager.getChildAt(0)).get(0));

        button(tutorial, SplashOneFragment.class).performClick();
        // Idling the main looper runs whatever the click queued before the current item is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        button(tutorial, SplashTwoFragment.class).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        // The last page's button must leave the pager on its last index, 2.
        button(tutorial, SplashTheeFragment.class).performClick();
        assertEquals(2, pager.getCurrentItem());
    }
}
