/*
 * Shows an image from a push notification in a zoomable view. The launching intent carries a
 * Redirect as JSON under REDIRECT: its title becomes the screen title, and its content URL is
 * loaded with Picasso. The toolbar is tinted with the theme's navigation item color on create and
 * again on each regain of window focus. The up arrow closes the screen. Screen tracking through
 * ExternalApis starts in onResume and is released in onPause.
 */
package br.com.mibevel.base;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import br.com.mibevel.externalapis.ExternalApis;
import br.com.mibevel.provider.model.Redirect;
import br.com.mibevel.service.singleton.StoreTheme;
import br.com.mibevel.utils.ui.ToolbarColorizeHelper;
import br.com.mibevel.utils.ui.widget.TouchImageView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

public class PushImageActivity extends AppCompatActivity {
    /**
     * Intent extra key. Callers must put a Redirect serialized as JSON under it, since onCreate
     * reads its title and content URL.
     */
    public static String REDIRECT = "redirect";

    private TouchImageView pushImage;
    private Redirect redirect;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_push);

        pushImage = findViewById(R.id.pushImage);
        // Gson rebuilds the Redirect from the JSON string in the extra.
        redirect = new Gson().fromJson(getIntent().getStringExtra(REDIRECT), Redirect.class);
        toolbar = findViewById(R.id.toolbar);

        ToolbarColorizeHelper.colorizeToolbar(toolbar, StoreTheme.getInstance(this).getMibevelTheme().getNavigationBarItensColor().getFormattedColor(), this);
        setSupportActionBar(toolbar);

        setTitle(redirect.getTitle());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The loading placeholder shows until the image arrives. fit waits for the view to be
        // measured, and centerInside scales the image to its bounds without cropping.
        Picasso.with(this).load(redirect.getContentUrl())
                .placeholder(R.drawable.loading_image)
                .centerInside()
                .fit()
                .into(pushImage);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ExternalApis.INSTANCE.initialize(this);
        ExternalApis.INSTANCE.sendScreen(this, getString(R.string.PushImageScreenName));
    }

    @Override
    protected void onPause() {
        super.onPause();
        ExternalApis.INSTANCE.dispose(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow reports android.R.id.home and just closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            // Tints the toolbar again each time the window regains focus.
            ToolbarColorizeHelper.colorizeToolbar(toolbar, StoreTheme.getInstance(this).getMibevelTheme().getNavigationBarItensColor().getFormattedColor(), this);
        }

        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu has no items.
        return true;
    }

}
