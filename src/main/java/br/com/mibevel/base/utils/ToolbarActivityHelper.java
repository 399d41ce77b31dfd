package br.com.mibevel.base.utils;

import br.com.mibevel.cart.manager.CartManager;
import br.com.mibevel.provider.model.Cart;
import br.com.mibevel.utils.ui.MibevelBaseActivity;

/**
 * A screen with a toolbar that shows, once, the messages the backend left on the kept cart.
 */
public abstract class ToolbarActivityHelper extends MibevelBaseActivity {

    protected void consumeCartMessages() {
        Cart cart = CartManager.INSTANCE.getCart();
        if (cart != null && cart.getMessages() != null && !cart.getMessages().isEmpty()) {
            showToast(cart.getMessages());
            cart.setMessages(null);
            CartManager.INSTANCE.saveCart(cart);
        }
    }
}
