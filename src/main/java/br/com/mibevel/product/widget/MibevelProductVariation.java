package br.com.mibevel.product.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.mibevel.product.R;
import br.com.mibevel.product.helper.ProductVariationTree;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The values of one product variation (colours, sizes or other options) as a row the customer
 * picks from; each pick is reported to the listener with the variation's type code.
 */
public abstract class MibevelProductVariation extends LinearLayout {

    public interface Listener {
        void updateSelection(int index, HashMap<Integer, String> variationsInCheck);
    }

    protected final String name;
    protected final int type;
    protected final boolean showEnable;
    protected final boolean horizontalLayout;
    protected final RecyclerView list;
    private final Listener listener;
    private final int index;
    private String selected;

    protected MibevelProductVariation(Context context, String name, int type, Listener listener, int index, boolean showEnable, boolean horizontalLayout, boolean hideSeparator) {
        super(context);
        this.name = name;
        this.type = type;
        this.listener = listener;
        this.index = index;
        this.showEnable = showEnable;
        this.horizontalLayout = horizontalLayout;
        setOrientation(VERTICAL);
        inflate(context, R.layout.widget_product_variation, this);
        ((TextView) findViewById(R.id.product_variation_title)).setText(name);
        findViewById(R.id.product_separator).setVisibility(hideSeparator ? View.GONE : View.VISIBLE);
        list = findViewById(R.id.product_variation_list);
        list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }

    public String getSelected() {
        return selected;
    }

    /**
     * Chooses the value without telling the listener; the next updateList keeps it while it is enabled.
     */
    public void setSelected(String value) {
        selected = value;
    }

    /**
     * Shows the values of this variation found among the nodes, each enabled when canEnable and
     * one of its nodes is; a kept choice stays while it is still enabled, and a single enabled
     * value is chosen (and hidden) when canHideSingleVariation.
     *
     * @return whether a value is chosen, so that the next variation follows it
     */
    public boolean updateList(ProductVariationTree[] nodes, boolean canEnable, boolean canHideSingleVariation, boolean keepSelection, Map<String, String> imageColors) {
        LinkedHashMap<String, Boolean> options = new LinkedHashMap<>();
        for (ProductVariationTree node : nodes) {
            if (node != null && node.getType().getName().equals(name)) {
                options.put(node.getName(), canEnable && node.enabled || Boolean.TRUE.equals(options.get(node.getName())));
            }
        }
        if (!keepSelection || !Boolean.TRUE.equals(options.get(selected))) {
            selected = null;
        }
        boolean single = canHideSingleVariation && options.size() == 1;
        if (single && selected == null && options.containsValue(true)) {
            selected = options.keySet().iterator().next();
        }
        setVisibility(single ? View.GONE : View.VISIBLE);
        showOptions(options, imageColors);
        return selected != null;
    }

    public boolean updateList(ProductVariationTree[] nodes, boolean canEnable, boolean canHideSingleVariation, boolean keepSelection, List<?> selectedNodes) {
        return updateList(nodes, canEnable, canHideSingleVariation, keepSelection, (Map<String, String>) null);
    }

    /**
     * Shows the values, name to enabled, in order.
     */
    protected abstract void showOptions(LinkedHashMap<String, Boolean> options, Map<String, String> imageColors);

    protected void select(String value) {
        selected = value;
        HashMap<Integer, String> check = new HashMap<>();
        check.put(type, value);
        listener.updateSelection(index, check);
    }
}
