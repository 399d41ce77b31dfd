/*
 * Builds one radio option per entry of the ordered name-to-enabled map the base class passes in,
 * and checks the one equal to the current choice. It then hands the list to a new
 * ProductVariationDefaultAdapter. Taps return through changeOption, which stores the value and
 * forwards it to the listener with this variation's type code.
 */
package br.com.mibevel.product.widget;

import android.content.Context;

import br.com.mibevel.product.adapter.ProductVariationDefaultAdapter;
import br.com.mibevel.provider.model.OrderVariation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Any other variation: a radio button per value.
 */
public class MibevelProductVariationDefault extends MibevelProductVariation implements ProductVariationDefaultAdapter.ProductVariationDefaultListener {

    public static class Option {
        public String name;
        public boolean checked;
        public boolean enabled;
    }

    public MibevelProductVariationDefault(Context context, OrderVariation variation, Listener listener, int index, boolean showEnable, boolean horizontalLayout, boolean hideSeparator) {
        super(context, variation.getName(), variation.getType(), listener, index, showEnable, horizontalLayout, hideSeparator);
    }

    @Override
    protected void showOptions(LinkedHashMap<String, Boolean> options, Map<String, String> imageColors) {
        List<Option> values = new ArrayList<>();
        for (Map.Entry<String, Boolean> entry : options.entrySet()) {
            Option option = new Option();
            option.name = entry.getKey();
            option.enabled = entry.getValue();
            // With no choice getSelected is null, and equals on a non-null name returns false, so
            // no option is checked.
            option.checked = entry.getKey().equals(getSelected());
            values.add(option);
        }
        // A fresh adapter replaces the old one on each refresh; unlike the colour and size rows,
        // it takes no horizontalLayout flag.
        list.setAdapter(new ProductVariationDefaultAdapter(getContext(), this, values, showEnable));
    }

    @Override
    public void changeOption(String result) {
        select(result);
    }

    @Override
    public void changeOptionsClass(Option option) {
    }
}
