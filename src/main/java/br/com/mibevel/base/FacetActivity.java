/*
 * Lets the user pick search filters by loading the facets available for a search, showing them as
 * an expandable list, and returning the chosen items to the caller as JSON. onCreate reads the
 * search criteria from the intent, or a redirect's criteria, plus the items already chosen, then
 * asks SearchService for facets. facetFilterReturn builds a FacetAdapter from the reply and
 * re-marks the items the caller had already checked. The filter button returns the adapter's
 * selection under EXTRA_FACETS with RESULT_OK, while the delete menu item returns an empty list;
 * both close the screen.
 */
package br.com.mibevel.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import br.com.mibevel.base.adapter.FacetAdapter;
import br.com.mibevel.base.utils.Methods;
import br.com.mibevel.externalapis.ExternalApis;
import br.com.mibevel.provider.model.Facet;
import br.com.mibevel.provider.model.FacetItem;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.Redirect;
import br.com.mibevel.provider.model.SearchCriteria;
import br.com.mibevel.searchpresenter.SearchCallback;
import br.com.mibevel.searchpresenter.SearchService;
import br.com.mibevel.utils.ui.MibevelBaseActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FacetActivity extends MibevelBaseActivity {
    /**
     * Intent key for the JSON list of FacetItem, used both for the incoming selection and for the
     * result handed back.
     */
    public static final String EXTRA_FACETS = "ExtraFacets";
    public static final String EXTRA_SEARCH_CRITERIA = "ExtraSearchCriteria";

    /**
     * Holds the same key string as EXTRA_FACETS, so either constant reads and writes the same
     * extra.
     */
    @Deprecated
    public static final String FACETS = "ExtraFacets";

    private ExpandableListView expandableList;
    private FacetAdapter adapter;
    /**
     * Items the caller had already chosen, parsed from EXTRA_FACETS; stays an empty list when that
     * extra is absent, because Gson then yields null and the assignment is skipped.
     */
    private List<FacetItem> facets = new ArrayList<>();
    /**
     * Group currently open in the list, or -1 before any group has been expanded; read and updated
     * by the expand listener in collapseGroup.
     */
    private int lastExpandedPosition = -1;
    private Button filter;
    private LinearLayout no_results;
    private FacetItem facetItemPrice = new FacetItem();

    SearchCallback.FacetFilterReturn facetFilterReturn = new SearchCallback.FacetFilterReturn() {
        @Override
        public void returnSuccess(List<? extends Facet> facets) {
            dismissLoadingDialog();

            // An empty reply shows the no-results panel and hides the filter button without
            // building an adapter.
            if (facets.size() == 0) {
                no_results.setVisibility(View.VISIBLE);
                filter.setVisibility(View.GONE);
            } else {
                no_results.setVisibility(View.GONE);
                filter.setVisibility(View.VISIBLE);

                // Only facets with at least one item become groups; for example, facets with 3, 0
                // and 2 items give a list of two groups.
                List<Facet> temp = new ArrayList<>();
                for (Facet facet : facets) {
                    if (facet.getFacetItems() != null && facet.getFacetItems().size() > 0) {
                        temp.add(facet);
                    }
                }

                // If any facet has a null item list, the screen switches to no-results and returns
                // before an adapter is set, even if other facets had items. Otherwise each
                // incoming item whose name matches a checked item from the caller's selection is
                // marked checked, so earlier choices stay ticked. The Facet objects in temp are
                // the same objects, so these marks show up in the adapter.
                for (Facet facet : facets) {
                    if (facet.getFacetItems() == null) {
                        no_results.setVisibility(View.VISIBLE);
                        filter.setVisibility(View.GONE);
                        return;
                    } else {
                        for (FacetItem child : facet.getFacetItems()) {
                            for (FacetItem parentFacet : FacetActivity.this.facets) {
                                if (child.getName().equals(parentFacet.getName()) && parentFacet.isChecked()) {
                                    child.setName(parentFacet.getName());
                                    child.setChecked(parentFacet.isChecked());
                                }
                            }
                        }
                    }
                }

                // The adapter is rebuilt for each reply, and resultFacet later reads the selection
                // from it.
                adapter = new FacetAdapter(FacetActivity.this, temp);
                expandableList.setAdapter(adapter);

                hiderKeyWordWhenScrolling();
                collapseGroup();

            }

        }

        @Override
        public void returnError(MibevelError error) {
            // A failed load shows the error and closes the screen without setting a result.
            dismissLoadingDialog();
            showError(error);
            finish();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_facet);

        setTitle(getString(R.string.title_activity_facet));
        setDisplayHomeAsUpEnabled(true);

        no_results = (LinearLayout) findViewById(R.id.no_results);
        expandableList = (ExpandableListView) findViewById(R.id.facet_expandable);

        // The loading dialog stays up until facetFilterReturn reports success or error.
        showLoadingDialog();

        Gson gson = new Gson();
        if (getIntent() != null) {
            SearchCriteria searchCriteria = null;
            if (getIntent().hasExtra(EXTRA_SEARCH_CRITERIA)) {
                searchCriteria = gson.fromJson(getIntent().getStringExtra(EXTRA_SEARCH_CRITERIA),
                        SearchCriteria.class);
            }

            if (searchCriteria == null) {
                // Fallback for launches that only pass a redirect.
                searchCriteria = gson.fromJson(getIntent().getStringExtra("redirect"),
                        Redirect.class).getSearchCriteria();
            }

            // Facet items are cleared from the criteria that are sent. The caller's selection
            // comes separately through EXTRA_FACETS and is matched by name when the reply arrives.
            if (searchCriteria != null) {
                searchCriteria.setFacetItems(null);
                SearchService.getInstance(this).getFacetFilter(searchCriteria, facetFilterReturn);
            }

            // The TypeToken keeps the List<FacetItem> element type, so Gson builds FacetItem
            // objects rather than generic maps.
            Type collectionType = new TypeToken<List<FacetItem>>() {}.getType();
            List<FacetItem> chosen = gson.fromJson(getIntent().getStringExtra(EXTRA_FACETS), collectionType);
            if (chosen != null) {
                facets = chosen;
            }
        }

        filter = (Button) findViewById(R.id.facet_button);
        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Methods.hideKeyboard(v.getContext(), v);
                resultFacet();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        ExternalApis.INSTANCE.initialize(this);
        ExternalApis.INSTANCE.sendScreen(this, getString(R.string.screen_name_facet));
    }

    @Override
    protected void onPause() {
        super.onPause();
        ExternalApis.INSTANCE.dispose(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_delete, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Clearing sends an empty JSON array under EXTRA_FACETS with RESULT_OK, telling the caller
        // that no filters remain.
        if (id == R.id.menu_delete_item) {
            facets = new ArrayList<>();
            Intent intent = new Intent();
            String listFacet = new Gson().toJson(facets);
            intent.putExtra(EXTRA_FACETS, listFacet);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Returns the adapter's current selection as JSON with RESULT_OK and sends a filter event.
     * With no adapter, because nothing was loaded or the reply was empty, it just closes, leaving
     * the caller with the default cancelled result.
     */
    private void resultFacet() {
        if (adapter == null) {
            finish();
            return;
        }

        Intent intent = new Intent();
        String listFacet = new Gson().toJson(adapter.getFilter());

        ExternalApis.INSTANCE.filterProducts();

        intent.putExtra(EXTRA_FACETS, listFacet);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void hiderKeyWordWhenScrolling() {

        // Returning false leaves the touch unconsumed, so the list still scrolls and expands while
        // the keyboard is being hidden.
        expandableList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Methods.hideKeyboard(v.getContext(), v);
                return false;
            }
        });
    }

    /**
     * Keeps only the latest expanded group open. For example, expanding group 2 with nothing
     * recorded just records 2; expanding group 5 then collapses 2 and records 5; expanding 5 again
     * collapses nothing.
     */
    private void collapseGroup() {
        expandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                if (lastExpandedPosition != -1 && groupPosition != lastExpandedPosition) {
                    expandableList.collapseGroup(lastExpandedPosition);
                }

                lastExpandedPosition = groupPosition;
            }
        });
    }
}
