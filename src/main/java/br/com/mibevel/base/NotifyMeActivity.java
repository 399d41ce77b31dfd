/*
 * Lets a customer pick a product SKU that no seller has in stock and register an e-mail to be told
 * when it returns. The product arrives as JSON in the launching intent. Its ordered variations are
 * sorted and turned into a flat list of tree nodes that holds only out-of-stock SKUs, and each
 * variation is shown as a color, size or default selector widget. updateAllVariations gives each
 * widget the nodes of its kind, and widget callbacks to updateSelection store the chosen value per
 * kind and resolve selectedSku. Pressing send checks that a SKU with an id is chosen and that the
 * e-mail is valid, then posts the request and closes the screen on success.
 */
package br.com.mibevel.base;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;

import br.com.mibevel.base.utils.ToolbarActivityHelper;
import br.com.mibevel.externalapis.ExternalApis;
import br.com.mibevel.product.helper.InteractionAllVariation;
import br.com.mibevel.product.helper.ProductVariationTree;
import br.com.mibevel.product.widget.MibevelProductVariation;
import br.com.mibevel.product.widget.MibevelProductVariationColor;
import br.com.mibevel.product.widget.MibevelProductVariationDefault;
import br.com.mibevel.product.widget.MibevelProductVariationSize;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.NotifyMe;
import br.com.mibevel.provider.model.OrderVariation;
import br.com.mibevel.provider.model.Product;
import br.com.mibevel.provider.model.Sku;
import br.com.mibevel.searchpresenter.SearchCallback;
import br.com.mibevel.searchpresenter.SearchService;
import br.com.mibevel.service.singleton.StoreTheme;
import br.com.mibevel.utils.ui.ToolbarColorizeHelper;
import br.com.mibevel.utils.ui.dialog.MibevelDialog;
import br.com.mibevel.utils.ui.helper.KeyboardHelper;
import br.com.mibevel.utils.ui.widget.MibevelEditText;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This activity shows a view where the customer types his e-mail in order
 * to receive a warning when the product sku becomes available to purchase.
 */
public class NotifyMeActivity extends ToolbarActivityHelper implements MibevelProductVariation.Listener {

    public static final String COLOR = "Cores";
    public static final String SIZE = "Tamanhos";
    public static final String DEFAULT = "Default";
    public static final String VARIATIONS = "VARIATIONS";

    /**
     * Parsed from the intent in onCreate and read by showVariations and notifyMe, so it is needed
     * before either runs.
     */
    private Product product;
    /**
     * One selector widget per ordered variation, indexed the same way as the sorted
     * product.OrderedVarations list.
     */
    private MibevelProductVariation[] variations;
    private Toolbar toolbar;
    private LinearLayout container;
    private MibevelEditText email;
    private Button send;

    /**
     * Last value chosen or seeded for each variation kind; updateSelection passes all three to
     * resolve selectedSku.
     */
    private String orderVariationDefault = null;
    private String orderVariationSize = null;
    private String orderVariationColor = null;
    /**
     * Stays null until a selection resolves to a SKU; notifyMe refuses to send while it is null or
     * has no id.
     */
    private Sku selectedSku = null;

    /**
     * Flat array of the nodes built from out-of-stock SKUs; only the first
     * productVariationTreeSize slots are filled and the rest stay null.
     */
    private ProductVariationTree[] variationTree;
    private ProductVariationTree root;
    private int productVariationTreeSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_me);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        email = (MibevelEditText) findViewById(R.id.notify_me_email);
        send = (Button) findViewById(R.id.notity_me_button);
        container = (LinearLayout) findViewById(R.id.notity_me_container);

        // Toolbar items take the store theme's navigation color; onWindowFocusChanged applies it
        // again.
        ToolbarColorizeHelper.colorizeToolbar(toolbar, StoreTheme.getInstance(this).getMibevelTheme().getNavigationBarItensColor().getFormattedColor(), this);

        setSupportActionBar(toolbar);
        setTitle(getResources().getString(R.string.title_activity_notify_me));

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The background is wrapped so that the theme's buy button color can be applied as a tint
        // before it is set back on the button.
        Drawable buyButtonDrawable = DrawableCompat.wrap(send.getBackground());
        DrawableCompat.setTint(buyButtonDrawable, StoreTheme.getInstance(this).getMibevelTheme().getBuyButtonColor().getFormattedColor());

        send.setBackground(buyButtonDrawable);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyMe();
            }
        });

        if (getIntent() != null) {
            product = new Gson().fromJson(getIntent().getStringExtra("Product"), Product.class);
        }

        // Must run after product is parsed, because it reads the product's variations and SKUs.
        showVariations();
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

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The color is applied again each time the window regains focus, using the same theme
        // value as onCreate.
        if (hasFocus) {
            ToolbarColorizeHelper.colorizeToolbar(toolbar, StoreTheme.getInstance(this).getMibevelTheme().getNavigationBarItensColor().getFormattedColor(), this);
        }

        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Both branches dismiss the loading dialog that notifyMe shows; only success closes the
     * screen.
     */
    SearchCallback.NotifyMeReturn notifyMeReturn = new SearchCallback.NotifyMeReturn() {
        @Override
        public void returnSuccess() {
            KeyboardHelper.hide(getContext(), toolbar);
            dismissLoadingDialog();
            finish();
        }

        @Override
        public void returnError(MibevelError error) {
            dismissLoadingDialog();
            showError(error);
        }
    };

    private void notifyMe() {
        // A SKU with an id is required before the e-mail is even checked; otherwise an error
        // dialog asks the user to choose a model.
        if (selectedSku != null && selectedSku.getId() != null) {
            if (hasError()) {
                return;
            }

            showLoadingDialog();

            NotifyMe notifyMe = new NotifyMe();
            notifyMe.setEmail(email.getText().toString());
            notifyMe.setSkuId(selectedSku.getId());

            // The request goes out through SearchService with notifyMeReturn as its callback, and
            // the ExternalApis call is made right after without waiting for the result.
            SearchService.getInstance(this).notifyMe(notifyMe, notifyMeReturn);
            ExternalApis.INSTANCE.sendEmailNotifyUnavailable(product.getRealId(), product.getName(), selectedSku.getId(), selectedSku.getSkuName());
        } else {
            MibevelDialog dialog = new MibevelDialog(this, MibevelDialog.Type.ERROR);
            dialog.setTitle(R.string.title_oops);
            dialog.setDescription(R.string.label_choose_model);
            dialog.setOkText(android.R.string.ok);
            dialog.show();
        }
    }

    private boolean hasError() {
        // Rejects an empty field or text that does not match Android's e-mail pattern and shows
        // the error on the field; a valid address clears any earlier error.
        if (TextUtils.isEmpty(email.getText().toString()) || !Patterns.EMAIL_ADDRESS.matcher(email.getText()).matches()) {
            email.setError(getString(R.string.error_invalid_email_format));
            return true;
        } else {
            email.setError(null);
            return false;
        }
    }

    private void showVariations() {
        // With no ordered variations, no widgets or tree are built and selectedSku stays null, so
        // every send shows the choose-model dialog.
        if (product.OrderedVarations == null) {
            return;
        }

        variations = new MibevelProductVariation[product.OrderedVarations.size()];

        // Sorting comes before both the tree build and the widget loop, so widget index x and
        // variation position y refer to the same variation.
        Collections.sort(product.OrderedVarations);

        createProductionVariationTreeList();

        // Type 2 gets a color widget, type 1 a size widget and any other type a default widget.
        // Each widget gets its index x so its callbacks can report which variation changed.
        for (int x = 0; x < product.OrderedVarations.size(); x++) {
            if (product.OrderedVarations.get(x).getType() == 2) {
                variations[x] = new MibevelProductVariationColor(this, product.getRealId(), product.OrderedVarations.get(x), this, x, true, false, false);
                container.addView(variations[x]);
            } else if (product.OrderedVarations.get(x).getType() == 1) {
                variations[x] = new MibevelProductVariationSize(this, product.OrderedVarations.get(x), this, x, true, false, false, 0, true);
                container.addView(variations[x]);
            } else {
                variations[x] = new MibevelProductVariationDefault(this, product.OrderedVarations.get(x), this, x, true, false, false);
                container.addView(variations[x]);
            }
        }

        // Starting at position 0 walks no selection and fills every widget from the first one on.
        updateAllVariations(0);
    }

    private void createProductionVariationTreeList() {
        root = new ProductVariationTree("root", new OrderVariation());

        // Sized for one node per variation per SKU, the most the loops can add; for example, 2
        // variations and 5 SKUs give 10 slots.
        variationTree = new ProductVariationTree[product.OrderedVarations.size() * product.getSkus().size()];

        productVariationTreeSize = 0;

        for (int x = 0; x < product.getSkus().size(); x++) {
            for (int y = 0; y < product.OrderedVarations.size(); y++) {
                class ForStack {
                    OrderVariation variation;
                    int position;
                    ProductVariationTree node;
                }
                ForStack stack = new ForStack();
                stack.variation = product.OrderedVarations.get(y);
                stack.position = y;
                stack.node = root;

                // Each SKU maps a variation name to a list of values and only the first value is
                // used. A SKU that lacks the map or that name gets no node for this variation.
                Map variation = product.getSkus().get(x).getVariations();

                if (variation != null) {
                    List list = ((List) variation.get(stack.variation.getName()));

                    if (list != null) {
                        ProductVariationTree newNode = new ProductVariationTree(((List<String>) list).get(0), stack.variation);
                        // Every node hangs directly under root, because stack.node is always root
                        // here.
                        newNode.setParent(stack.node);
                        newNode.setSkuPosition(x);
                        newNode.setSku(product.getSkus().get(x));

                        // Only skus without stock at any seller are offered for notification
                        boolean sellerOut = true;

                        // A null sellers list counts as no stock, so such a SKU is kept.
                        if (product.getSkus().get(x).getSellers() != null) {
                            for (int z = 0; z < product.getSkus().get(x).getSellers().size(); z++) {
                                if (product.getSkus().get(x).getSellers().get(z).Quantity > 0) {
                                    sellerOut = false;
                                    break;
                                }
                            }
                        }

                        newNode.setEnabled(sellerOut);

                        // Nodes for SKUs that are in stock are built but never added to root or to
                        // the array.
                        if (sellerOut) {
                            stack.node.addNode(newNode);
                            variationTree[productVariationTreeSize] = newNode;
                            productVariationTreeSize++;
                        }
                    }
                }
            }
        }
    }

    /**
     * Walks from root through the values already selected in widgets 0 to variationPosition-1 and
     * stops at the first value with no matching child. When variationPosition equals the variation
     * count, the reached node's SKU becomes selectedSku; otherwise selectedSku is cleared. Each
     * remaining widget then gets the nodes of its kind. If a widget's updateList returns true, the
     * method recurses with the next position and ends this loop.
     */
    private void updateAllVariations(int variationPosition) {
        int z;

        ProductVariationTree e = root;

        for (z = 0; z < variationPosition; z++) {
            if (z >= product.OrderedVarations.size()) {
                break;
            }

            ProductVariationTree test = e.getNode(variations[z].getSelected());

            if (test != null) {
                e = test;
            } else {
                break;
            }
        }

        if (variationPosition == product.OrderedVarations.size()) {
            selectedSku = product.getSkus().get(e.getSkuPosition());
        } else {
            selectedSku = null;
        }

        List<ProductVariationTree> selectedList = new ArrayList<>();
        selectedList.add(e);

        List<ArrayList<ProductVariationTree>> returnSelectedList = null;

        for (z = variationPosition; z < product.OrderedVarations.size(); z++) {
            if (variations[z] == null) {
                continue;
            }

            // newTree keeps each matching node at its own index in variationTree and leaves null
            // where the type differs, because seek rises for every non-null node. For example,
            // nodes [color, size, color] give a color widget [c0, null, c2].
            ProductVariationTree[] newTree = new ProductVariationTree[variationTree.length];

            int seek = 0;

            for (ProductVariationTree node : variationTree) {
                if (node != null) {
                    if (variations[z] instanceof MibevelProductVariationColor) {
                        if (node.getType().getType() == 2) {
                            newTree[seek] = node;
                        }
                    } else if (variations[z] instanceof MibevelProductVariationSize) {
                        if (node.getType().getType() == 1) {
                            newTree[seek] = node;
                        }
                    } else {
                        if (node.getType().getType() == 0) {
                            newTree[seek] = node;
                        }
                    }
                    seek++;
                }
            }

            // The entry at index z of newTree, when present, seeds the stored value for this
            // widget's kind.
            if (variations[z] instanceof MibevelProductVariationColor) {
                if (newTree[z] != null && newTree[z].getName() != null) {
                    orderVariationColor = newTree[z].getName();
                }
            } else if (variations[z] instanceof MibevelProductVariationSize) {
                if (newTree[z] != null && newTree[z].getName() != null) {
                    orderVariationSize = newTree[z].getName();
                }
            } else {
                if (newTree[z] != null && newTree[z].getName() != null) {
                    orderVariationDefault = newTree[z].getName();
                }
            }

            // The second argument is true only for the widget at variationPosition;
            // returnSelectedList is always null here.
            if (variations[z].updateList(newTree, z == variationPosition, false, true, returnSelectedList)) {
                updateAllVariations(variationPosition + 1);
                return;
            }
        }
    }

    @Override
    public void updateSelection(int currentVariation, HashMap<Integer, String> selected) {

        if (selected.containsKey(1)) {
            orderVariationSize =selected.get(1);
        }
        else if (selected.containsKey(2)) {
            orderVariationColor =selected.get(2);
        }
        else {
            orderVariationDefault =selected.get(0);
        }

        selectedSku = InteractionAllVariation.Companion.returnSelectedSkuByVariations(product, orderVariationDefault, orderVariationSize, orderVariationColor);
    }
}
