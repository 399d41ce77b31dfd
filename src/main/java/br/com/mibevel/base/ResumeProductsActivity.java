/*
 * Shows a list of cart items in a RecyclerView, either gifts or regular products. The items come
 * from a JSON list in the KEY_CART_ITEMS extra when present. Otherwise they are read from the
 * cart, taking the selected items of each gift or the non-gift items. The title and the reported
 * screen name depend on the IS_GIFT flag and an optional KEY_TITLE extra.
 */
package br.com.mibevel.base;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.mibevel.base.adapter.ResumeProductAdapter;
import br.com.mibevel.base.cart.CartManager;
import br.com.mibevel.base.utils.ToolbarActivityHelper;
import br.com.mibevel.externalapis.ExternalApis;
import br.com.mibevel.provider.model.CartItem;
import br.com.mibevel.provider.model.Gift;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class ResumeProductsActivity extends ToolbarActivityHelper {

    public static final String KEY_TITLE = "ScreenTitleExtra";
    public static final String IS_GIFT = "isGift";
    public static final String KEY_CART_ITEMS = "CartItems";

    private ResumeProductAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume_products);
        setDisplayHomeAsUpEnabled(true);

        boolean isGift = false;
        List<CartItem> itemsList = null;
        if (getIntent() != null) {
            isGift  = getIntent().getBooleanExtra(IS_GIFT, false);
            if (getIntent().hasExtra(KEY_CART_ITEMS)) {
                // The TypeToken keeps the generic List<CartItem> type so Gson builds CartItem
                // elements instead of maps.
                itemsList = new Gson().fromJson(getIntent().getStringExtra(KEY_CART_ITEMS), new TypeToken<List<CartItem>>(){}.getType());
            }
        }

        // Falls back to the cart when no list was passed in or the passed JSON parsed to null.
        if (itemsList == null) {
            if (isGift) {
                itemsList = getGiftsFromCart();
            } else {
                itemsList = getProductsFromCart();
            }
        }


        // Gift mode wins over a KEY_TITLE extra; without either, the generic products title is
        // used.
        if (isGift) {
            setTitle(getResources().getString(R.string.title_activity_gift));
            ExternalApis.INSTANCE.initialize(this);
            ExternalApis.INSTANCE.sendScreen(this, getString(R.string.screen_name_resume_gifts));
        } else if (getIntent() != null && getIntent().hasExtra(KEY_TITLE)) {
            setTitle(getIntent().getStringExtra(KEY_TITLE));
            ExternalApis.INSTANCE.initialize(this);
            ExternalApis.INSTANCE.sendScreen(this, getString(R.string.screen_name_resume_products));
        } else {
            setTitle(getResources().getString(R.string.label_products));
            ExternalApis.INSTANCE.initialize(this);
            ExternalApis.INSTANCE.sendScreen(this, getString(R.string.screen_name_resume_products));
        }

        RecyclerView recyclerView = findViewById(R.id.order_recycler);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = createAdapter(itemsList, isGift);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Protected so a subclass can supply its own adapter. The list may hold gifts or products, as
     * isGift tells.
     */
    protected ResumeProductAdapter createAdapter(List<CartItem> gifts, boolean isGift){
        return new ResumeProductAdapter(this, gifts, isGift);
    }

    /**
     * Flattens the available items of every gift in the cart, keeping only selected ones. For
     * example, two gifts with three options each and one option selected per gift yield two items.
     */
    private List<CartItem> getGiftsFromCart() {
        CartManager manager = new CartManager(this);
        List<CartItem> cartItems = new ArrayList<>();
        for (Gift g : manager.getCart().getGifts()) {
            List<CartItem> availableItens = g.getAvailableItems();
            for (CartItem item: availableItens) {
                if (item.isSelected())
                    cartItems.add(item);
            }
        }

        return cartItems;
    }

    /**
     * Keeps the cart items not flagged as gifts, in cart order.
     */
    private List<CartItem> getProductsFromCart() {
        CartManager manager = new CartManager(this);
        List<CartItem> cartItems = new ArrayList<>();
        List<CartItem> items = manager.getCart().getItems();
        for (CartItem item: items) {
            if (!item.isGift())
                cartItems.add(item);
        }
        return cartItems;
    }
}
