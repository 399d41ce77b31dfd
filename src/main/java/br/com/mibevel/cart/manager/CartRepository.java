package br.com.mibevel.cart.manager;


import br.com.mibevel.cartpresenter.CartCallback;
import br.com.mibevel.cartpresenter.CartService;
import br.com.mibevel.provider.model.Cart;
import br.com.mibevel.provider.model.CartItem;
import br.com.mibevel.provider.model.DTOCartItemAttachment;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.utils.ServiceObserver;
import br.com.mibevel.service.Service;
import br.com.mibevel.service.ServiceCallback;
import br.com.mibevel.service.singleton.MibevelConfig;
import br.com.mibevel.service.singleton.MibevelServiceConfig;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

import java.util.List;

/**
 * The one cart of the app, kept in the app's preferences and refreshed from the backend; every
 * cart manager reads and writes this store (CartManager is its instance).
 */
public class CartRepository {
    public static final Companion Companion = new Companion();
    private static final String CART_KEY = "CartRepositoryCart";
    private static final BehaviorSubject<Cart> carts = BehaviorSubject.create();
    private Cart cart;

    public static final class Companion {
        public CartRepository getInstance() {
            return CartManager.INSTANCE;
        }
    }

    public static CartRepository getInstance() {
        return Companion.getInstance();
    }

    public Cart getCart() {
        if (cart == null) {
            String json = MibevelConfig.getInstance().getPreferences().getString(CART_KEY, null);
            cart = json == null ? null : CartService.getGsonToCartService().fromJson(json, Cart.class);
        }
        return cart;
    }

    public String getCartId() {
        Cart current = getCart();
        return current == null ? null : current.getId();
    }

    public void saveCart(Cart cart) {
        this.cart = cart;
        MibevelConfig.getInstance().getPreferences().edit().putString(CART_KEY, cart == null ? null : CartService.getGsonToCartService().toJson(cart)).apply();
        carts.onNext(cart == null ? new Cart() : cart);
    }

    public void clearCart() {
        saveCart(null);
    }

    /**
     * Reads the cart from the backend (a new one when none is kept) and keeps it.
     */
    public void forceGetCart(final ServiceObserver<Cart> observer) {
        Cart current = getCart();
        CartService.getInstance().getCart(current == null ? new Cart() : current, new CartCallback.CartReturn() {
            @Override
            public void returnSuccess(Cart result) {
                saveCart(result);
                observer.onSuccess(result);
            }

            @Override
            public void returnError(MibevelError error) {
                observer.onError(error);
            }
        });
    }

    public int getItemsCount(Cart cart) {
        int count = 0;
        if (cart.getItems() != null) {
            for (CartItem item : cart.getItems()) {
                count += item.getQuantity();
            }
        }
        return count;
    }

    /**
     * Each cart kept from now on (an empty one when the cart is cleared).
     */
    public Observable<Cart> getCartProductQuantityObservable() {
        return carts;
    }

    /**
     * Sets the attachments (texts the client fills in) of the kept cart's line at that position
     * and keeps the cart the backend answers.
     */
    public void setProductAttachments(int position, List<DTOCartItemAttachment> attachments, final ServiceObserver<Cart> observer) {
        CartItem line = new CartItem();
        line.setCartId(getCartId());
        line.setPosition(position);
        line.setAttachments(attachments);
        Service.post(MibevelServiceConfig.getUrl() + "/cart/product/attachment", CartService.getGsonToCartService().toJson(line), new ServiceCallback() {
            @Override
            public void returnSuccess(String json) {
                Cart result = CartService.getGsonToCartService().fromJson(json, Cart.class);
                saveCart(result);
                observer.onSuccess(result);
            }

            @Override
            public void returnError(MibevelError error) {
                observer.onError(error);
            }
        });
    }

    /**
     * A gift is a line of the cart too.
     */
    public void setGiftAttachment(int position, List<DTOCartItemAttachment> attachments, ServiceObserver<Cart> observer) {
        setProductAttachments(position, attachments, observer);
    }
}
