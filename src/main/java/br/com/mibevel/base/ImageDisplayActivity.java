/*
 * Full-screen gallery that shows the image URLs passed in EXTRA_IMAGES_KEY in a ViewPager2, opens
 * at the "Position" extra and closes from its close button. The page indicator appears only when
 * there is more than one image. The class also holds action bar hide and show helpers that
 * schedule their second step on mHideHandler. A pending show step is cancelled by a hide and the
 * reverse, and mVisible records which state was last requested.
 */
package br.com.mibevel.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import br.com.mibevel.base.product.slider.ProductViewPagerAdapter;
import br.com.mibevel.externalapis.ExternalApis;
import br.com.mibevel.utils.ui.widget.MibevelPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class ImageDisplayActivity extends AppCompatActivity {

    public static final String EXTRA_IMAGES_KEY = "images";

    private ViewPager2 viewPager;
    private MibevelPageIndicator pageIndicator;

    private int currentPos = 0;
    private ImageButton closeGallery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_display);

        closeGallery = findViewById(R.id.close_gallery);
        closeGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ExternalApis.INSTANCE.initialize(this);

        // Starts in the visible state, so the first toggle would hide.
        mVisible = true;

        if (getIntent() != null) {
            String[] urls = getIntent().getStringArrayExtra(EXTRA_IMAGES_KEY);

            List<ProductViewPagerAdapter.MediaType> images = new ArrayList<>();
            for (String url : urls) {
                ProductViewPagerAdapter.MediaType.Image mediaType = new ProductViewPagerAdapter.MediaType.Image(url);
                images.add(mediaType);
            }

            // Defaults to the first image when no position is passed; setCurrentItem below then
            // scrolls smoothly to it.
            currentPos = getIntent().getIntExtra("Position", 0);

            viewPager = findViewById(R.id.product_slider);
            ProductViewPagerAdapter adapter = new ProductViewPagerAdapter(this, images, false);
            pageIndicator = findViewById(R.id.indicator);

            viewPager.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            // With one image or none, the indicator is removed from the layout instead of being
            // bound to the pager.
            if (adapter.getItemCount() > 1) {
                pageIndicator.setViewPager(viewPager);
            } else {
                pageIndicator.setVisibility(View.GONE);
            }

            viewPager.setCurrentItem(currentPos, true);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    private View mContentView;
    private final Runnable mHidePart2Runnable = new Runnable() {
        @Override
        public void run() {
        }
    };

    private final Runnable mShowPart2Runnable = new Runnable() {
        @Override
        public void run() {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.show();
            }
        }
    };
    private boolean mVisible;
    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    /**
     * Returning false lets the touched view still handle the event, while each touch restarts the
     * hide countdown.
     */
    @SuppressLint("ClickableViewAccessibility")
    private final View.OnTouchListener mDelayHideTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (AUTO_HIDE) {
                delayedHide(AUTO_HIDE_DELAY_MILLIS);
            }
            return false;
        }
    };

    private void toggle() {
        if (mVisible) {
            hide();
        } else {
            show();
        }
    }

    /**
     * Hides the action bar at once, then cancels any pending show step and schedules
     * mHidePart2Runnable 300 ms later.
     */
    private void hide() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        mVisible = false;

        mHideHandler.removeCallbacks(mShowPart2Runnable);
        mHideHandler.postDelayed(mHidePart2Runnable, UI_ANIMATION_DELAY);
    }

    /**
     * Sets the full-screen and hidden-navigation layout flags, then cancels a pending hide step
     * and shows the action bar 300 ms later through mShowPart2Runnable.
     */
    @SuppressLint("InlinedApi")
    private void show() {
        mContentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        mVisible = true;

        mHideHandler.removeCallbacks(mHidePart2Runnable);
        mHideHandler.postDelayed(mShowPart2Runnable, UI_ANIMATION_DELAY);
    }

    /**
     * Removing the pending hide before posting restarts the delay. With the 3000 ms delay, touches
     * at 0 ms and 2000 ms hide at 5000 ms, not at 3000 ms.
     */
    private void delayedHide(int delayMillis) {
        mHideHandler.removeCallbacks(mHideRunnable);
        mHideHandler.postDelayed(mHideRunnable, delayMillis);
    }

    private static final boolean AUTO_HIDE = true;
    private static final int AUTO_HIDE_DELAY_MILLIS = 3000;
    private static final int UI_ANIMATION_DELAY = 300;
    /**
     * A Handler created without a Looper argument binds to the looper of the thread that
     * constructs the activity.
     */
    private final Handler mHideHandler = new Handler();
    private View mControlsView;

    @Override
    protected void onResume() {
        super.onResume();
        ExternalApis.INSTANCE.initialize(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ExternalApis.INSTANCE.dispose(this);
    }
}
