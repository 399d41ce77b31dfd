/*
 * Shows a category list in one of two modes, chosen from the launching Intent: top-level
 * categories, or the subcategories of one category passed as JSON. Top-level categories come from
 * the cached CategoryTree when it has a category list; otherwise they come from CategoryService,
 * and a successful result is shown and then cached. A store configuration flag picks a two-column
 * grid or a linear list for the top level. Tapping an item through clickItem either reopens this
 * activity with that item's subcategories or evaluates its redirect. An optional search bar,
 * tinted with the theme's primary button color, opens the search module.
 */
package br.com.mibevel.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.mibevel.base.adapter.CategoryAdapter;
import br.com.mibevel.base.adapter.CategoryListAdapter;
import br.com.mibevel.base.utils.MibevelErrorMessage;
import br.com.mibevel.base.utils.ToolbarActivityHelper;
import br.com.mibevel.base.widget.GridItemDecoration;
import br.com.mibevel.categorypresenter.CategoryCallback;
import br.com.mibevel.categorypresenter.CategoryService;
import br.com.mibevel.controller.enumeration.ModuleName;
import br.com.mibevel.externalapis.ExternalApis;
import br.com.mibevel.provider.enumeration.ConfigurationEnum;
import br.com.mibevel.provider.model.Category;
import br.com.mibevel.provider.model.CategoryTree;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.redirect.RedirectController;
import br.com.mibevel.redirect.utils.RedirectEvaluator;
import br.com.mibevel.service.singleton.Cache;
import br.com.mibevel.service.singleton.StoreConfig;
import br.com.mibevel.service.singleton.StoreTheme;

import com.google.gson.Gson;

import java.util.List;

public class CategoryActivity extends ToolbarActivityHelper implements CategoryAdapter.CategoryListListener {

    /**
     * Intent extra key whose value is a Category serialized with Gson; startSubCategories writes
     * it and getCategoryFromIntent parses it back.
     */
    public static String SUBCATEGORY = "SubCategory";
    /**
     * Passed as the extra argument when redirecting to the search module from this screen.
     */
    public static String SEARCHCATEGORY = "SearchCategory";

    /**
     * Grid list used only for top-level categories when hasGridCategoryLayout is on; it is set to
     * GONE in the linear case.
     */
    private RecyclerView recyclerViewNew;
    /**
     * Linear list used for every subcategory screen, and for top-level categories when the grid
     * layout flag is off.
     */
    private RecyclerView recyclerView;
    /**
     * Category whose subcategories are on screen; assigned only in subcategory mode, so it stays
     * null at the top level.
     */
    private Category parentCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.title_category);

        // The extra replaces the default title, but in subcategory mode initAsSubCategory later
        // overrides it again with the category name.
        if (getIntent() != null && getIntent().hasExtra("ScreenTitleExtra")) {
            setTitle(getIntent().getStringExtra("ScreenTitleExtra"));
        }

        recyclerViewNew = findViewById(R.id.category_view_new);

        recyclerView = findViewById(R.id.category_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The placeholder is applied to the button even when the search bar container stays hidden
        // below.
        String searchbarText = StoreConfig.getString(ConfigurationEnum.searchPlaceholderText);
        if (searchbarText != null && !searchbarText.isEmpty()) {
            Button openSearchView = findViewById(R.id.open_search_btn);
            openSearchView.setText(searchbarText);
        }

        if (StoreConfig.getInstance(this).getConfigurationBoolean(ConfigurationEnum.shouldShowSearchInNavbar)) {
            RelativeLayout layout = findViewById(R.id.searchbar_container);
            Button openSearchView = findViewById(R.id.open_search_btn);

            layout.setVisibility(View.VISIBLE);

            // getCompoundDrawables returns left, top, right and bottom slots, any of which may be
            // null; each present one is mutated first so the color filter applies only to this
            // button and not to other views sharing the same drawable state.
            Drawable[] drawables = openSearchView.getCompoundDrawables();
            for (int i = 0; i < drawables.length; i++) {
                Drawable drawable = drawables[i];
                if (drawable != null) {
                    drawables[i] = drawable.mutate();
                    drawables[i].setColorFilter(StoreTheme.getInstance(this).getMibevelTheme().getButtonPrimaryColor().getFormattedColor(), PorterDuff.Mode.SRC_IN);
                }
            }

            // Puts the tinted drawables back in the same left, top, right, bottom order they were
            // read in.
            openSearchView.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);

            openSearchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RedirectController.redirect(CategoryActivity.this, ModuleName.SEARCH, SEARCHCATEGORY);
                }
            });
        }

        // Null means the SUBCATEGORY extra is missing or empty, which selects the top-level mode.
        Category category = getCategoryFromIntent();

        if (category == null)
            initAsCategory();
        else
            initAsSubCategory(category);
    }


    @Override
    protected void onResume () {
        super.onResume();
        // Analytics is initialized on each resume and disposed in onPause, so the screen event is
        // sent every time the activity returns to the foreground.
        ExternalApis.INSTANCE.initialize(this);
        ExternalApis.INSTANCE.sendScreen(this, getString(R.string.screen_name_category));
    }

    @Override
    protected void onPause() {
        super.onPause();
        ExternalApis.INSTANCE.dispose(this);
    }

    protected Category getCategoryFromIntent() {
        // A missing or empty string yields null without calling Gson, so an empty extra is treated
        // as no subcategory at all.
        if (getIntent() != null && getIntent().hasExtra(SUBCATEGORY) && !TextUtils.isEmpty(getIntent().getStringExtra(SUBCATEGORY)))
            return new Gson().fromJson(getIntent().getStringExtra(SUBCATEGORY), Category.class);
        else
            return null;
    }

    /**
     * Uses a different background from the top level (whiteColor there), and subcategories always
     * use the linear CategoryAdapter, never the grid.
     */
    protected void initAsSubCategory(Category category) {
        findViewById(R.id.category_parent).setBackgroundColor(getResources().getColor(R.color.background_color));
        setTitle(category.getName());
        recyclerView.setAdapter(new CategoryAdapter(this, this, category.getSubCategories(), CategoryAdapter.TYPE_SUBCATEGORY));
        parentCategory = category;
    }

    protected void showAsCategory(List<Category> categoryList) {
        // Exactly one of the two RecyclerViews ends up visible; the other is set to GONE.
        if (StoreConfig.getBoolean(ConfigurationEnum.hasGridCategoryLayout)) {
            recyclerView.setVisibility(View.GONE);

            recyclerViewNew.setVisibility(View.VISIBLE);
            recyclerViewNew.setHasFixedSize(true);
            // Two columns, scrolling vertically, not reversed.
            recyclerViewNew.setLayoutManager(new GridLayoutManager(getContext(), 2, RecyclerView.VERTICAL, false));

            recyclerViewNew.setAdapter(new CategoryListAdapter(this, categoryList));

            int spacing = getResources().getDimensionPixelSize(R.dimen.grid_spacing);
            int spacing_small = getResources().getDimensionPixelSize(R.dimen.grid_spacing_small);
            // The decoration adds spacing between cells using the regular and small grid spacing
            // dimensions.
            recyclerViewNew.addItemDecoration(new GridItemDecoration(spacing, spacing_small));
        } else {
            recyclerViewNew.setVisibility(View.GONE);

            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setAdapter(new CategoryAdapter(this, this, categoryList, CategoryAdapter.TYPE_CATEGORY));
        }
    }

    protected void initAsCategory() {
        findViewById(R.id.category_parent).setBackgroundColor(getResources().getColor(R.color.whiteColor));
        // The cache is consulted first; the tree must also have a non-null category list,
        // otherwise the service is called.
        CategoryTree categoryTree = new Cache().getCategory();

        if (categoryTree != null && categoryTree.getCategories() != null) {
            showAsCategory(categoryTree.getCategories());
        } else {
            showLoadingDialog();
            CategoryService.getInstance(this).getCategories(new CategoryCallback.CategoryTreeReturn() {
                @Override
                public void returnSuccess(CategoryTree category) {
                    // The order is dismiss, show, then save, so the next top-level open is served
                    // from the cache without a network request.
                    dismissLoadingDialog();
                    showAsCategory(category.getCategories());
                    new Cache().saveCategory(category);
                }

                @Override
                public void returnError(MibevelError error) {
                    // On failure only a toast is shown; no adapter is set, so the list stays
                    // empty.
                    dismissLoadingDialog();
                    Toast.makeText(CategoryActivity.this, MibevelErrorMessage.getMessage(CategoryActivity.this, error), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    public void clickItem(Category item) {
        // Subcategories take priority over a redirect; an item with no subcategories and a null
        // redirect does nothing, and the click analytics event is sent only on the redirect
        // branch.
        if (item.getSubCategories() != null && item.getSubCategories().size() > 0) {
            startSubCategories(this, item);
        } else if (item.getRedirect() != null) {
            ExternalApis.INSTANCE.sendCategoryClick(item.getName());
            startRedirect(this, item);
        }
    }

    /**
     * Static so other screens can open a subcategory list; the whole Category, including nested
     * subcategories, is serialized into the Intent.
     */
    public static void startSubCategories(Context context, Category item) {
        Intent intent = new Intent(context, CategoryActivity.class);
        intent.putExtra(CategoryActivity.SUBCATEGORY, new Gson().toJson(item));
        context.startActivity(intent);
    }

    public static void startRedirect(Context context, Category item) {
        RedirectEvaluator.evaluate(context, item.getRedirect());
    }
}
