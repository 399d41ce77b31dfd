/*
 * Shows the cart's gifts so the user can pick items, then sends the picks to the cart service and
 * closes with RESULT_OK. onCreate builds a GiftAdapter over CartManager's cart gifts and tints the
 * save button with the store theme. clickSave turns each gift's selected items into a GiftRequest
 * and hands the requests to CartService; the reply arrives in cartReturn and replaces the saved
 * cart. The adapter also calls back into sendGiftAttachment, which updates a cart item's
 * attachments through CartManager.
 */
package br.com.mibevel.base;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.core.graphics.drawable.DrawableCompat;

import br.com.mibevel.base.adapter.GiftAdapter;
import br.com.mibevel.base.widget.MibevelSectionListView;
import br.com.mibevel.cart.manager.CartManager;
import br.com.mibevel.cartpresenter.CartCallback;
import br.com.mibevel.cartpresenter.CartService;
import br.com.mibevel.externalapis.ExternalApis;
import br.com.mibevel.provider.model.Cart;
import br.com.mibevel.provider.model.CartItem;
import br.com.mibevel.provider.model.DTOCartItemAttachment;
import br.com.mibevel.provider.model.Gift;
import br.com.mibevel.provider.model.GiftItem;
import br.com.mibevel.provider.model.GiftRequest;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.utils.ServiceObserver;
import br.com.mibevel.service.singleton.StoreTheme;
import br.com.mibevel.utils.ui.MibevelBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class GiftActivity extends MibevelBaseActivity implements GiftAdapter.AdapterGiftInterface {

    private GiftAdapter adapter;
    private CartManager cartManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExternalApis.INSTANCE.initialize(this);
        setContentView(R.layout.activity_gift);
        createToolbar();

        cartManager = CartManager.INSTANCE;

        Button giftSave = (Button) findViewById(R.id.gift_save);

        // The background is wrapped before tinting, so the theme's primary button color is applied
        // through DrawableCompat.
        Drawable d = DrawableCompat.wrap(giftSave.getBackground());
        DrawableCompat.setTint(d, StoreTheme.getInstance(this).getMibevelTheme().getButtonPrimaryColor().getFormattedColor());
        giftSave.setBackground(d);

        giftSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickSave();
            }
        });

        // The adapter gets this activity as its AdapterGiftInterface, which is how
        // sendGiftAttachment gets called.
        adapter = new GiftAdapter(this, cartManager.getCart().getGifts(), this);

        MibevelSectionListView gift_list = findViewById(R.id.gift_list);
        // A null listener turns off any scroll handling that MibevelSectionListView may have set.
        gift_list.setOnScrollListener(null);
        gift_list.setAdapter(adapter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        ExternalApis.INSTANCE.initialize(this);
        ExternalApis.INSTANCE.sendScreen(this, getString(R.string.screen_name_gift));
    }

    @Override
    protected void onPause() {
        super.onPause();
        ExternalApis.INSTANCE.dispose(this);
    }

    /**
     * On success it saves the returned cart, shows the cart messages only when the first one has
     * text, and closes with RESULT_OK. An error only dismisses the dialog and shows the error, so
     * the screen stays open for another try.
     */
    CartCallback.CartReturn cartReturn = new CartCallback.CartReturn() {
        @Override
        public void returnSuccess(Cart cart) {
            dismissLoadingDialog();
            cartManager.saveCart(cart);

            if (cart.getMessages() != null && cart.getMessages().size() > 0) {
                if (cart.getMessages().get(0).getMessage() != null) {

                    showToast(cart.getMessages());
                }
            }

            setResult(Activity.RESULT_OK);
            finish();
        }

        @Override
        public void returnError(MibevelError error) {
            dismissLoadingDialog();
            showError(error);
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds one GiftRequest for every gift, including a gift with no selected items, whose item
     * list is then empty. Each selected item adds its id and seller id to the request and sends
     * one analytics event.
     */
    private void clickSave() {
        showLoadingDialog();
        List<Gift> gifts = adapter.getGifts();

        List<GiftRequest> giftsRequest = new ArrayList<>();
        for(Gift gift : gifts) {
            GiftRequest petition = new GiftRequest();
            petition.setCartId(cartManager.getCartId());
            petition.setGiftId(gift.getId());

            List<GiftItem> items = new ArrayList<>();
            for(CartItem item : gift.getAvailableItems()) {
                if(item.isSelected()) {
                    String productName = item.getName();
                    // Names of 100 characters or more are cut to 97 characters plus an ellipsis,
                    // so a 120-character name, or a 100-character one, becomes exactly 100
                    // characters.
                    if (productName.length() >= 100) {
                        productName = productName.substring(0, 97).concat("...");
                    }
                    ExternalApis.INSTANCE.sendInsertGift(item.getSkuId(), item.getSellerId(), productName, item.getSkuName());

                    // Sleeps 10 ms after each event on the calling thread, which is the UI thread
                    // here because clickSave runs from a click; any exception from the sleep is
                    // ignored.
                    try {
                        Thread.sleep(10);
                    } catch (Exception e){}

                    GiftItem giftItem = new GiftItem();
                    giftItem.setId(item.getId());
                    giftItem.setSellerId(item.getSellerId());
                    items.add(giftItem);
                }
            }

            petition.setItems(items);
            giftsRequest.add(petition);
        }

        CartService.getInstance().addGifts(giftsRequest, cartReturn);
    }

    private void createToolbar() {
        setTitle(getResources().getString(R.string.title_activity_gift));
        setDisplayHomeAsUpEnabled(true);
    }


    /**
     * Shows the loading dialog as a side effect, so every caller must make sure the dialog is
     * dismissed. The returned observer saves the new cart on success and dismisses the dialog on
     * either outcome.
     */
    private ServiceObserver<Cart> getCartServiceObserver() {

        showLoadingDialog();

        return new ServiceObserver<Cart>(Cart.class) {
            @Override
            public void onSuccess(Cart response) {
                cartManager.saveCart(response);
                dismissLoadingDialog();
            }

            @Override
            public void onError(MibevelError error) {
                dismissLoadingDialog();
                showError(error);

            }
        };

    }

    /**
     * Matches the adapter's item to cart items by id and sends the attachments using the matching
     * cart item's position, one request per match. When nothing matches, no observer will fire, so
     * the dialog opened by getCartServiceObserver is dismissed here.
     */
    @Override
    public void sendGiftAttachment(CartItem item, List<DTOCartItemAttachment> attachments) {
        ServiceObserver<Cart> cartObserver = getCartServiceObserver();
        List<CartItem> items = CartManager.INSTANCE.getCart().getItems();
        boolean sent = false;
        if(items != null) {
            for (CartItem cartItem : items) {
                if (cartItem.getId().equals(item.getId())) {
                    cartManager.setGiftAttachment(cartItem.getPosition(), attachments, cartObserver);
                    sent = true;
                }
            }
        }
        if (!sent) {
            dismissLoadingDialog();
        }
    }
}
