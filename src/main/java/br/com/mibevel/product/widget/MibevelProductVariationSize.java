/*
 * Shows a size variation as one chip per value, built from the ordered name-to-enabled map the
 * base updateList passes in, with the chip equal to the current choice checked. Taps return
 * through changeOption, which stores the size and reports it with the variation's type code via
 * select.
 */
package br.com.mibevel.product.widget;

import android.content.Context;

import br.com.mibevel.product.adapter.ProductVariationSizeAdapter;
import br.com.mibevel.provider.model.OrderVariation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A size variation: one chip per size.
 */
public class MibevelProductVariationSize extends MibevelProductVariation implements ProductVariationSizeAdapter.ProductVariationSizeListener {

    public static class Size {
        public String name;
        public boolean checked;
        public boolean enabled;
    }

    public MibevelProductVariationSize(Context context, OrderVariation variation, Listener listener, int index, boolean showEnable, boolean horizontalLayout, boolean hideSeparator, int width, boolean showTitle) {
        super(context, variation.getName(), variation.getType(), listener, index, showEnable, horizontalLayout, hideSeparator);
    }

    @Override
    protected void showOptions(LinkedHashMap<String, Boolean> options, Map<String, String> imageColors) {
        List<Size> sizes = new ArrayList<>();
        for (Map.Entry<String, Boolean> option : options.entrySet()) {
            Size size = new Size();
            size.name = option.getKey();
            // Enabled comes straight from updateList: true when enabling is allowed and some node
            // of this size is enabled.
            size.enabled = option.getValue();
            size.checked = option.getKey().equals(getSelected());
            sizes.add(size);
        }
        // Map order is kept, so chips appear in the order their sizes were first met among the
        // nodes.
        list.setAdapter(new ProductVariationSizeAdapter(getContext(), this, sizes, showEnable, horizontalLayout));
    }

    @Override
    public void changeOption(String result) {
        select(result);
    }

    @Override
    public void changeOptionsClass(Size size) {
    }
}
