/*
 * Shows the product name, one radio button per sku with the first seller's price, and a quantity
 * stepper that starts at 1. Skus that cannot be bought are disabled, and the preselection never
 * picks one of them. Confirm passes the product, the current sku and the quantity to the listener:
 * onSelected for CART, onQuantityConfirmed otherwise. The listener may be replaced after creation,
 * and confirm reads whichever listener is set at that moment.
 */
package br.com.mibevel.product.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import br.com.mibevel.product.R;
import br.com.mibevel.provider.model.Product;
import br.com.mibevel.provider.model.Sku;
import br.com.mibevel.utils.ui.formatter.PriceFormatter;

/**
 * Asks which sku of a product, and how many, go to the cart or to a shopping list. It stays open
 * until the caller dismisses it.
 */
public class ChooseQuantitySkuDialog extends Dialog {

    public enum Type {
        CART, SHOPPING_LIST
    }

    /**
     * Both methods have empty defaults, so a listener implements only the one its Type triggers.
     */
    public interface Listener {
        default void onSelected(Product product, Sku sku, int quantity) {
        }

        default void onQuantityConfirmed(Product product, Sku sku, Integer quantity, Type type, String listId) {
        }
    }

    private Listener listener;
    /**
     * Set by the constructor's preselection and then by each tap. It stays null when no sku is
     * available, which makes confirm do nothing.
     */
    private Sku sku;
    private int quantity = 1;

    private ChooseQuantitySkuDialog(Context context, Listener listener, final Product product, final Type type, Sku selected) {
        super(context);
        this.listener = listener;
        setContentView(R.layout.dialog_choose_quantity_sku);
        ((TextView) findViewById(R.id.choose_quantity_sku_name)).setText(product.getName());
        RadioGroup skus = findViewById(R.id.choose_quantity_sku_skus);
        for (final Sku item : product.getSkus()) {
            RadioButton button = new RadioButton(context);
            // get(0) needs every sku to have at least one seller.
            button.setText(item.getSkuName() + " - " + PriceFormatter.format(item.getSellers().get(0).Price));
            button.setEnabled(item.isAvailable());
            button.setOnClickListener(view -> sku = item);
            skus.addView(button);
            // The first available sku is picked, and a later available sku replaces it only if its
            // id equals selected's. With skus A unavailable, B and C, and selected C, B is picked
            // first and then C. If selected is unavailable, B stays.
            if (item.isAvailable() && (sku == null || selected != null && item.getId().equals(selected.getId()))) {
                sku = item;
                button.setChecked(true);
            }
        }
        final TextView quantityText = findViewById(R.id.choose_quantity_sku_quantity);
        quantityText.setText(String.valueOf(quantity));
        // Math.max keeps the quantity at 1 or more: from 3 it gives 2, and from 1 it stays 1.
        findViewById(R.id.choose_quantity_sku_minus).setOnClickListener(view -> quantityText.setText(String.valueOf(quantity = Math.max(1, quantity - 1))));
        // Plus has no upper bound.
        findViewById(R.id.choose_quantity_sku_plus).setOnClickListener(view -> quantityText.setText(String.valueOf(++quantity)));
        findViewById(R.id.choose_quantity_sku_confirm).setOnClickListener(view -> {
            // With no sku or no listener the tap is ignored, and the dialog stays open either way.
            if (sku == null || this.listener == null) {
                return;
            }
            if (type == Type.CART) {
                this.listener.onSelected(product, sku, quantity);
            } else {
                // Only SHOPPING_LIST reaches this branch, and the list id is passed empty.
                this.listener.onQuantityConfirmed(product, sku, quantity, type, "");
            }
        });
    }

    /**
     * The sku given is the one first chosen, when it can be bought; else the first that can.
     */
    public static ChooseQuantitySkuDialog create(Context context, Listener listener, Product product, Type type, Sku sku) {
        return new ChooseQuantitySkuDialog(context, listener, product, type, sku);
    }

    public static ChooseQuantitySkuDialog create(Context context, Listener listener, Product product, Type type) {
        // With no sku given, the first available sku is checked.
        return create(context, listener, product, type, null);
    }

    public Listener getListener() {
        return listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
