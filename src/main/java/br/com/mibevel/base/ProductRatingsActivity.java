/*
 * Lists a product's ratings in a single-column list and loads further pages when the user scrolls
 * to the end. The first page arrives as JSON in the launching intent. Later pages are requested
 * through SearchService, using the product id from the intent and a page counter kept in a static
 * field of ProductRatingAdapter. isLoadMore blocks overlapping requests, and endPagination stops
 * them once a page comes back empty. Screen tracking through ExternalApis starts in onResume and
 * is disposed in onPause.
 */
package br.com.mibevel.base;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import br.com.mibevel.base.adapter.ProductRatingAdapter;
import br.com.mibevel.externalapis.ExternalApis;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.ProductRating;
import br.com.mibevel.provider.model.ProductRatings;
import br.com.mibevel.searchpresenter.SearchCallback;
import br.com.mibevel.searchpresenter.SearchService;
import br.com.mibevel.service.singleton.StoreTheme;
import br.com.mibevel.utils.ui.ToolbarColorizeHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ProductRatingsActivity extends AppCompatActivity implements ProductRatingAdapter.ProductRatingAdapterListener, OnMoreListener {

    /**
     * Intent extra keys: RATINGS holds a JSON array of ProductRating, PRODUCT_ID holds the id used
     * for later pages, and TITLE is not read in this class.
     */
    public static String PRODUCT_ID = "product_id";
    public static String TITLE = "title";
    public static String RATINGS = "ratings";

    private SuperRecyclerView recyclerView;
    private ProductRatingAdapter adapter;
    private Toolbar toolbar;

    private Context context;

    private List<ProductRating> productRatingsList;

    /**
     * True while a page request is in flight; onMoreAsked sets it and both callback branches clear
     * it.
     */
    private boolean isLoadMore = false;
    /**
     * Set once a request returns a null or empty list; after that, onMoreAsked only hides the
     * progress.
     */
    private boolean endPagination = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_rating_list);

        context = this;
        Gson gson = new Gson();

        if (getIntent() != null) {
            Type aType = new TypeToken<ArrayList<ProductRating>>() {
            }.getType();
            // TypeToken keeps the generic element type, so Gson builds a list of ProductRating
            // objects.
            productRatingsList = gson.fromJson(getIntent().getStringExtra(RATINGS), aType);
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        ToolbarColorizeHelper.colorizeToolbar(toolbar, StoreTheme.getInstance(this).getMibevelTheme().getNavigationBarItensColor().getFormattedColor(), this);

        setSupportActionBar(toolbar);
        setTitle(getString(R.string.product_ratings_title));

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The page counter is static and shared, so it is reset to 0 here for the first page that
        // came with the intent.
        ProductRatingAdapter.setPage(0);
        // Recycler view
        recyclerView = (SuperRecyclerView) findViewById(R.id.product_rating_view);
        recyclerView.getRecyclerView().setHasFixedSize(true);

        adapter = new ProductRatingAdapter(context, this, productRatingsList, 1);
        recyclerView.setAdapter(adapter);

        // One span with vertical orientation gives a plain single-column list.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // Registers this activity as the listener that onMoreAsked answers when the list nears its
        // end.
        recyclerView.setupMoreListener(this, 1);
        recyclerView.hideProgress();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tracking is set up and the screen reported on every resume, and onPause disposes it
        // again, so the two calls stay paired.
        ExternalApis.INSTANCE.initialize(this);
        ExternalApis.INSTANCE.sendScreen(this, getString(R.string.screen_name_product_ratings));
    }

    @Override
    protected void onPause() {
        super.onPause();
        ExternalApis.INSTANCE.dispose(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            ToolbarColorizeHelper.colorizeToolbar(toolbar, StoreTheme.getInstance(this).getMibevelTheme().getNavigationBarItensColor().getFormattedColor(), this);
        }

        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true shows the options menu without inflating any items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The adapter listener methods have no work to do on this screen and are left empty.
     */
    @Override
    public void updateRecyclerViewSize(int size) {

    }

    @Override
    public void updateRecyclerViewSizeFooter(int size) {

    }

    @Override
    public void seeAllProductRatings(List<ProductRating> ratings) {

    }

    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {

        // A new page is requested only when no request is running and the last page was not empty;
        // otherwise only the progress indicator is hidden.
        if(!endPagination && !isLoadMore) {
            ProductRatings searchQuery = new ProductRatings();
            searchQuery.setId(getIntent().getStringExtra(PRODUCT_ID));
            // The page is advanced before the request; a failed request rolls it back, so the next
            // attempt asks for that page again.
            ProductRatingAdapter.setPage(ProductRatingAdapter.PAGE + 1);
            searchQuery.setPage(ProductRatingAdapter.PAGE);

            SearchService.getInstance(this).getProductRating(searchQuery, getProductRatingReturn);
            isLoadMore = true;
        }else {
            recyclerView.hideMoreProgress();
        }
    }

    SearchCallback.RatingReturn getProductRatingReturn = new SearchCallback.RatingReturn() {

        @Override
        public void returnSuccess(List<? extends ProductRating> ratings) {
            if (ratings != null && ratings.size() > 0) {
                // Results are appended only when a load-more request started them, and the flag is
                // cleared so the next scroll can ask again.
                if (isLoadMore) {
                    adapter.addAll((List) ratings);

                    recyclerView.hideMoreProgress();
                    isLoadMore = false;
                }
            } else {
                // An empty or null page marks the end of the list. The page counter is not rolled
                // back, and no more requests are made.
                endPagination = true;
                recyclerView.hideMoreProgress();
                isLoadMore = false;
            }
        }

        @Override
        public void returnError(MibevelError error) {
            // Codes -2, -3 and -1 map to fixed messages; any other code shows the server's
            // message. isLoadMore is cleared and the page rolled back here, so the failed page can
            // be requested again.
            recyclerView.hideMoreProgress();
            isLoadMore = false;
            ProductRatingAdapter.setPage(ProductRatingAdapter.PAGE - 1);

            switch (error.getCode()) {
                case -2:
                    Toast.makeText(ProductRatingsActivity.this, getString(R.string.error_message_no_connection), Toast.LENGTH_LONG).show();
                    break;
                case -3:
                    Toast.makeText(ProductRatingsActivity.this, getString(R.string.message_generic_error_try_again), Toast.LENGTH_LONG).show();
                    break;
                case -1:
                    Toast.makeText(ProductRatingsActivity.this, getString(R.string.error_message_unexpected), Toast.LENGTH_LONG).show();
                    break;
                default:
                    Toast.makeText(ProductRatingsActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };
}
