/*
 * Turns the ordered name-to-enabled map from the base updateList into colour entries. Each entry
 * is checked when its name equals the current choice and gets an image looked up by name in
 * imageColors, and the entries are shown through a new ProductVariationColorAdapter. A tapped
 * swatch comes back through changeOption, which stores the choice and reports it to the listener
 * via select.
 */
package br.com.mibevel.product.widget;

import android.content.Context;

import br.com.mibevel.product.adapter.ProductVariationColorAdapter;
import br.com.mibevel.provider.model.OrderVariation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A colour variation: swatches with the image the product gives each colour.
 */
public class MibevelProductVariationColor extends MibevelProductVariation implements ProductVariationColorAdapter.ProductVariationColorListener {

    public static class Color {
        public String name;
        public boolean checked;
        public boolean enabled;
        public String image;
    }

    public MibevelProductVariationColor(Context context, String realId, OrderVariation variation, Listener listener, int index, boolean showEnable, boolean horizontalLayout, boolean hideSeparator) {
        super(context, variation.getName(), variation.getType(), listener, index, showEnable, horizontalLayout, hideSeparator);
    }

    @Override
    protected void showOptions(LinkedHashMap<String, Boolean> options, Map<String, String> imageColors) {
        List<Color> colors = new ArrayList<>();
        for (Map.Entry<String, Boolean> option : options.entrySet()) {
            Color color = new Color();
            color.name = option.getKey();
            // Enabled is the value updateList computed: true only when enabling is allowed and
            // some node with this name is enabled.
            color.enabled = option.getValue();
            color.checked = option.getKey().equals(getSelected());
            // With no image map, as from the updateList overload taking a list, every swatch gets
            // a null image, and so does a colour missing from the map.
            color.image = imageColors == null ? null : imageColors.get(option.getKey());
            colors.add(color);
        }
        // A new adapter is set on each refresh, so the row reflects the latest options and choice.
        list.setAdapter(new ProductVariationColorAdapter(getContext(), this, colors, showEnable, horizontalLayout));
    }

    @Override
    public void changeOption(String result) {
        select(result);
    }

    @Override
    public void changeOptionClass(Color color) {
    }
}
