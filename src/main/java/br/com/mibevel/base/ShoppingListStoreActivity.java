/*
 * Shows a ready-made store shopping list: the list arrives as JSON in the launching intent, its
 * name and image are shown at once, and a detail request then fills a two-column product grid with
 * every product pre-selected. The footer (selected count and price total) is rebuilt whenever
 * selection changes, whether from the "check all" box or from the adapter through the
 * ShoppingListListener callbacks. Collapsing the app bar past 80dp fades the toolbar between a
 * gradient look and the store theme colours, tracked by isExpanded. From the footer and menu the
 * user can send the selected products to the cart or save them as a personal list.
 */
package br.com.mibevel.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import br.com.mibevel.base.adapter.ShoppingListAdapter;
import br.com.mibevel.base.cart.CartManager;
import br.com.mibevel.base.utils.Methods;
import br.com.mibevel.cart.utils.CartProductActivityHelper;
import br.com.mibevel.cartpresenter.CartCallback;
import br.com.mibevel.provider.model.Cart;
import br.com.mibevel.provider.model.GenericParameters;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.Product;
import br.com.mibevel.provider.model.Redirect;
import br.com.mibevel.provider.model.ShoppingList;
import br.com.mibevel.redirect.utils.RedirectEvaluator;
import br.com.mibevel.service.MibevelApplication;
import br.com.mibevel.service.singleton.StoreTheme;
import br.com.mibevel.shoppinglistpresenter.ShoppingListCallback;
import br.com.mibevel.shoppinglistpresenter.ShoppingListService;
import br.com.mibevel.utils.base.ClientUtils;
import br.com.mibevel.utils.ui.MibevelBaseActivity;
import br.com.mibevel.utils.ui.ToolbarColorizeHelper;
import br.com.mibevel.utils.ui.dialog.MibevelDialog;
import br.com.mibevel.utils.ui.formatter.PriceFormatter;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ShoppingListStoreActivity extends MibevelBaseActivity implements ShoppingListAdapter.ShoppingListListener {

    /**
     * Intent extra key whose value is the ShoppingList serialized with Gson; onCreate parses it
     * back with the same class.
     */
    public static final String SHOPPING_LIST = "SHOPPING_LIST";

    private RecyclerView recycler;
    private ShoppingListAdapter adapter;
    /**
     * Holds the list parsed from the intent; addToList reads its name, so it must be set before
     * the menu can act.
     */
    private ShoppingList shoppingList;

    private ImageView listImage;

    private CheckBox checkAll;
    private TextView total;
    private TextView quantity;
    private TextView description;
    private Button buyButton;

    /**
     * Starts true because the app bar starts expanded; colorizeToolbar and fadeToolbar pick the
     * gradient or theme look from it, and the offset listener flips it only on crossing the
     * threshold.
     */
    private boolean isExpanded = true;

    private CartManager cartManager;
    /**
     * Set just before a programmatic setChecked on checkAll so the checkbox listener skips that
     * one change instead of reapplying it to every product.
     */
    private boolean isCheckedListener = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_shopping_list);

        setDisplayHomeAsUpEnabled(true);
        colorizeToolbar();

        cartManager = new CartManager(this);

        listImage = (ImageView) findViewById(R.id.store_shopping_list_image);
        recycler = (RecyclerView) findViewById(R.id.store_shopping_list_recycler);

        checkAll = (CheckBox) findViewById(R.id.store_shoplist_check_all);
        total = (TextView) findViewById(R.id.store_shoplist_total);
        quantity = (TextView) findViewById(R.id.store_shoplist_quantity);
        description = (TextView) findViewById(R.id.store_shoplist_description);
        buyButton = (Button) findViewById(R.id.store_shoplist_buy_button);

        // Theme colours come from the StoreTheme singleton, so the price label and buy button
        // follow the current store.
        total.setTextColor(StoreTheme.getInstance(this).getMibevelTheme().getPriceLabelColor().getFormattedColor());

        recycler.setHasFixedSize(true);
        // Two vertical columns; items may differ in height in a staggered grid.
        StaggeredGridLayoutManager staggered = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recycler.setLayoutManager(staggered);

        adapter = new ShoppingListAdapter(this, ShoppingListAdapter.ShoppingListEnum.Store);
        recycler.setAdapter(adapter);

        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);

        collapsingToolbarLayout.setExpandedTitleColor(getResources().getColor(android.R.color.transparent));
        collapsingToolbarLayout.setCollapsedTitleTextColor(StoreTheme.getInstance(this).getMibevelTheme().getNavigationBarItensColor().getFormattedColor());
        // Title drawing is turned off on the collapsing layout, so the title set later is shown
        // only by the toolbar.
        collapsingToolbarLayout.setTitleEnabled(false);

        final AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.store_shopping_list_app_bar);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            // Threshold in pixels for 80dp; on a 2.0 density screen this is 160px.
            int sizeImageAppBar = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80,
                    getResources().getDisplayMetrics());

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is zero when fully expanded and grows negative while collapsing,
                // so it is negated. With the 160px threshold, an offset of -200 gives 200 >= 160
                // and, if still expanded, switches to collapsed once; the isExpanded checks keep
                // fadeToolbar from running on every scroll step.
                if ((verticalOffset * -1) >= sizeImageAppBar && isExpanded) {
                    isExpanded = false;
                    fadeToolbar();

                } else if ((verticalOffset * -1) < sizeImageAppBar && !isExpanded) {
                    isExpanded = true;
                    fadeToolbar();

                }

            }

        });

        Gson gson = new Gson();

        if (getIntent() != null) {
            // The loading dialog is dismissed in both branches of
            // getStoreShoppingListDetailReturn.
            showLoadingDialog();
            shoppingList = gson.fromJson(getIntent().getStringExtra(SHOPPING_LIST), ShoppingList.class);

            GenericParameters parameters = new GenericParameters();
            // Only the id (plus a client token when one exists) is sent; the full products come
            // back in the detail response.
            parameters.setId(shoppingList.getId());

            if (ClientUtils.get() != null)
                parameters.setClientToken(ClientUtils.get().getToken());

            ShoppingListService.getInstance(this).getStoreShoppingListDetail(parameters, getStoreShoppingListDetailReturn);

            // Name and image from the intent are shown while the detail request is still running;
            // the response can replace the image later.
            setTitle(shoppingList.getName());

            if (!TextUtils.isEmpty(shoppingList.getImage())) {
                listImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Picasso shows the placeholder until the remote image loads; the
                // CENTER_CROP/CENTER choice keeps a photo filling the header while the placeholder
                // stays unscaled.
                Picasso.with(ShoppingListStoreActivity.this).load(shoppingList.getImage()).placeholder(R.drawable.place_lista_pronta).into(listImage);

            } else {
                listImage.setScaleType(ImageView.ScaleType.CENTER);
                listImage.setImageDrawable(getResources().getDrawable(R.drawable.place_lista_pronta));
            }

        }

        buyButton.setBackgroundColor(StoreTheme.getInstance(this).getMibevelTheme().getBuyButtonColor().getFormattedColor());
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickBuy();
            }
        });

        checkAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // A change caused by allSelecteds is consumed here and the flag is cleared; only a
                // user tap applies the state to all products and refreshes the footer.
                if (isCheckedListener) {
                    isCheckedListener = false;
                } else {
                    adapter.selectAllProducts(b);
                    updateFooter();
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_to_list, menu);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Without a client or with an empty token the whole menu is cleared, so the add-to-list
        // item appears only for a logged-in client.
        if (ClientUtils.get() == null || TextUtils.isEmpty(ClientUtils.get().getToken())) {
            menu.clear();
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;

        } else if (item.getItemId() == R.id.menu_add_to_list_item) {
            // Opens a confirmation dialog; the list is created only after the user confirms.
            addToList();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void addToList() {
        final MibevelDialog dialog = new MibevelDialog(this, MibevelDialog.Type.ERROR);
        dialog.setTitle(R.string.title_dialog_add_to_list);
        dialog.setDescription(R.string.text_dialog_add_to_list);
        dialog.setOkText(R.string.btn_confirm);
        dialog.setOnOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a client whose token is empty, only a toast is shown and the dialog stays
                // open; otherwise the request is sent and the dialog closed.
                if (ClientUtils.get() != null && TextUtils.isEmpty(ClientUtils.get().getToken())) {
                    Toast.makeText(ShoppingListStoreActivity.this, getString(R.string.error_must_log_in_add_list), Toast.LENGTH_LONG).show();

                } else {
                    showLoadingDialog();

                    GenericParameters parameters = new GenericParameters();
                    parameters.setName(shoppingList.getName());
                    // Only the products currently selected in the adapter go into the new list,
                    // under the store list's name.
                    parameters.setProducts(adapter.getSelectedProducts());
                    parameters.setClientToken(ClientUtils.get().getToken());

                    ShoppingListService.getInstance(ShoppingListStoreActivity.this).createShoppingList(parameters,
                            createShoppingListReturn);
                    dialog.dismiss();

                }
            }
        });
        dialog.setCancelText(R.string.label_cancel);
        dialog.setOnCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Sets the toolbar look directly, without animation, from isExpanded; used on creation and
     * whenever the window regains focus.
     */
    private void colorizeToolbar() {
        if (isExpanded) {
            toolbar.setBackgroundResource(R.drawable.background_gradient);
            ToolbarColorizeHelper.colorizeToolbar(toolbar, getResources().getColor(R.color.whiteColor), this);

        } else {
            toolbar.setBackgroundColor(StoreTheme.getInstance(this).getMibevelTheme().getNavigationBarColor().getFormattedColor());
            ToolbarColorizeHelper.colorizeToolbar(toolbar, StoreTheme.getInstance(this).getMibevelTheme().getNavigationBarItensColor().getFormattedColor(), this);
        }
    }

    /**
     * Called just after isExpanded has been flipped. Returning to expanded fades the themed
     * toolbar out and swaps to the gradient with white icons when the fade ends. Collapsing
     * applies the theme colours first and then fades them in, reapplying them at start and end of
     * the animation.
     */
    private void fadeToolbar() {
        Animation fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        Animation fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);

        if (isExpanded) {
            toolbar.startAnimation(fadeOutAnimation);
            fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    toolbar.setBackgroundResource(R.drawable.background_gradient);
                    ToolbarColorizeHelper.colorizeToolbar(toolbar, getResources().getColor(R.color.whiteColor), ShoppingListStoreActivity.this);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

        } else {
            toolbar.setBackgroundColor(StoreTheme.getInstance(this).getMibevelTheme().getNavigationBarColor().getFormattedColor());
            ToolbarColorizeHelper.colorizeToolbar(toolbar, StoreTheme.getInstance(this).getMibevelTheme().getNavigationBarItensColor().getFormattedColor(), this);
            toolbar.startAnimation(fadeInAnimation);
            fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    ToolbarColorizeHelper.colorizeToolbar(toolbar, StoreTheme.getInstance(ShoppingListStoreActivity.this).getMibevelTheme().getNavigationBarItensColor().getFormattedColor(), ShoppingListStoreActivity.this);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    toolbar.setBackgroundColor(StoreTheme.getInstance(ShoppingListStoreActivity.this).getMibevelTheme().getNavigationBarColor().getFormattedColor());
                    ToolbarColorizeHelper.colorizeToolbar(toolbar, StoreTheme.getInstance(ShoppingListStoreActivity.this).getMibevelTheme().getNavigationBarItensColor().getFormattedColor(), ShoppingListStoreActivity.this);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

        }
    }

    /**
     * Replaces the adapter's products with those from the detail response and selects all of them,
     * so the footer starts with every product counted.
     */
    private void updateScreen(ShoppingList shoppingList) {
        adapter.setProducts(shoppingList.getProducts());
        adapter.selectAllProducts(true);
        updateFooter();
    }

    /**
     * The plural form is chosen by the total item count, and the text gets the selected count and
     * the total. With 5 products and 3 selected it shows 3 of 5 in the form for 5.
     */
    private void updateFooter() {
        quantity.setText(getResources().getQuantityString(R.plurals.quantity_of_number_products_selecteds,
                adapter.getItemCount(), adapter.getSelectedCartItens().size(), adapter.getItemCount()));
        total.setText(PriceFormatter.format(adapter.totalOfProducts()));
    }

    /**
     * Public so the buy button listener can call it. With nothing selected only a toast is shown;
     * otherwise the selected items are handed to CartProductActivityHelper.
     */
    public void clickBuy() {
        if (adapter.getSelectedCartItens() != null && adapter.getSelectedCartItens().size() != 0) {
            CartProductActivityHelper productActivityHelper = new CartProductActivityHelper(this);
            productActivityHelper.addProducts(adapter.getSelectedItems(), null);

        } else {
            Toast.makeText(ShoppingListStoreActivity.this, R.string.shopping_list_select_product_to_add_to_cart, Toast.LENGTH_LONG).show();

        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Only on gaining focus is the toolbar look reapplied to match isExpanded.
        if (hasFocus)
            colorizeToolbar();

        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Handles the detail response started in onCreate; it owns dismissing the loading dialog
     * opened there.
     */
    ShoppingListCallback.ShoppingListReturn getStoreShoppingListDetailReturn = new ShoppingListCallback.ShoppingListReturn() {
        @Override
        public void returnSuccess(ShoppingList shoppingList) {
            dismissLoadingDialog();

            updateScreen(shoppingList);

            // The image is reloaded only when the response has one; an empty image keeps what
            // onCreate already showed.
            if (!TextUtils.isEmpty(shoppingList.getImage())) {
                listImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Picasso.with(ShoppingListStoreActivity.this).load(shoppingList.getImage()).placeholder(R.drawable.place_lista_pronta).into(listImage);
            }

            if (!TextUtils.isEmpty(shoppingList.getDescription())) {
                description.setVisibility(View.VISIBLE);
                description.setText(shoppingList.getDescription());

                // The description's height is set explicitly: the measured text height for its
                // current text size plus 30dp of padding, so the whole text fits in the header.
                ViewGroup.LayoutParams params = description.getLayoutParams();
                int descriptionPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
                        getResources().getDisplayMetrics());

                params.height = Methods.getTextViewHeight(ShoppingListStoreActivity.this, shoppingList.getDescription(), description.getTextSize()) + descriptionPadding;
                description.setLayoutParams(params);
            }
        }

        @Override
        public void returnError(MibevelError mibevelError) {
            dismissLoadingDialog();
            showError(mibevelError);
        }
    };

    /**
     * Result of createShoppingList from addToList; on success it reports the created list's name.
     */
    ShoppingListCallback.ShoppingListReturn createShoppingListReturn = new ShoppingListCallback.ShoppingListReturn() {
        @Override
        public void returnSuccess(ShoppingList shoppingList) {
            dismissLoadingDialog();
            // The toast uses the application instance as its context instead of the activity.
            Toast.makeText(MibevelApplication.getInstance(), getResources().getString(R.string.message_list_created, shoppingList.getName()),
                    Toast.LENGTH_LONG).show();
        }

        @Override
        public void returnError(MibevelError mibevelError) {
            dismissLoadingDialog();
            showError(mibevelError);
        }
    };

    /**
     * Cart result: the returned cart is saved locally before any message is shown.
     */
    CartCallback.CartReturn addProductReturn = new CartCallback.CartReturn() {
        @Override
        public void returnSuccess(Cart cart) {
            dismissLoadingDialog();
            cartManager.saveCart(cart);

            // When the cart has no first message (null list, empty list, or null text), success is
            // reported and the user is redirected to the cart screen; otherwise the first message
            // is shown and no redirect happens.
            if (cart.getMessages() == null || cart.getMessages().size() <= 0 || cart.getMessages().get(0).getMessage() == null) {
                Toast.makeText(ShoppingListStoreActivity.this, R.string.message_products_added_cart, Toast.LENGTH_SHORT).show();

                RedirectEvaluator.evaluate(ShoppingListStoreActivity.this, new Redirect(Redirect.RedirectType.Cart));

            } else {
                Toast.makeText(ShoppingListStoreActivity.this, cart.getMessages().get(0).getMessage(),
                        Toast.LENGTH_SHORT).show();

            }
        }

        @Override
        public void returnError(MibevelError mibevelError) {
            dismissLoadingDialog();
            showError(mibevelError);
        }
    };

    /**
     * Adapter callback after a selection change. setChecked fires the checkbox listener only when
     * the state actually changes, so the skip flag is set only in that case; otherwise a stale
     * flag would swallow the user's next tap.
     */
    @Override
    public void allSelecteds(boolean allSelected) {
        if (allSelected != checkAll.isChecked())
            isCheckedListener = true;

        checkAll.setChecked(allSelected);

        // Same footer text as updateFooter, built from the adapter's current selection.
        quantity.setText(getResources().getQuantityString(R.plurals.quantity_of_number_products_selecteds,
                adapter.getItemCount(), adapter.getSelectedCartItens().size(), adapter.getItemCount()));
        total.setText(PriceFormatter.format(adapter.totalOfProducts()));
    }

    @Override
    public void changeQuantity(List<Product> products) {
        //not used here
    }

    @Override
    public void deleteProduct(List<Product> products) {
        //not used here
    }
}
