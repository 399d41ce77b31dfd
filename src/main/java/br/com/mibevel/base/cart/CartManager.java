package br.com.mibevel.base.cart;

import android.content.Context;

import br.com.mibevel.cart.manager.CartRepository;
import br.com.mibevel.provider.model.Cart;

/**
 * The screens' handle on the app's cart store (cart.manager.CartManager).
 */
public class CartManager {

    public CartManager(Context context) {
    }

    public Cart getCart() {
        return CartRepository.getInstance().getCart();
    }

    public String getCartId() {
        return CartRepository.getInstance().getCartId();
    }

    public void saveCart(Cart cart) {
        CartRepository.getInstance().saveCart(cart);
    }

    /**
     * The cart was bought outside the app (the web checkout): none is kept, and the badge counts
     * none.
     */
    public void clearCartQuantity() {
        CartRepository.getInstance().clearCart();
    }
}
