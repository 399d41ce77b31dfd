/*
 * Shows the three onboarding pages in a ViewPager; the adapter's getItem builds each page as a
 * fragment when the pager asks for it.
 */
package br.com.mibevel.base;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.com.mibevel.base.fragment.SplashOneFragment;
import br.com.mibevel.base.fragment.SplashTheeFragment;
import br.com.mibevel.base.fragment.SplashTwoFragment;

/**
 * The onboarding: the three tutorial pages in the pager that their buttons move on.
 */
public class TutorialActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        ViewPager pager = findViewById(R.id.tutorial_pager);
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the page on screen is resumed; the
        // neighbouring pages the pager keeps are held at the started state.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return SplashOneFragment.newInstance();
                    case 1:
                        return SplashTwoFragment.newInstance();
                    // getCount is 3, so the default branch serves only position 2, the third page.
                    default:
                        return SplashTheeFragment.newInstance();
                }
            }

            @Override
            public int getCount() {
                // This count must stay in step with the cases of getItem; a larger count would
                // show the third page again at every extra position.
                return 3;
            }
        });
    }
}
