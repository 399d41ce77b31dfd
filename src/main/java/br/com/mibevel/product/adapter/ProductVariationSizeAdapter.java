/*
 * Shows size choices as themed check boxes in a RecyclerView. Selection follows the same rule as
 * the other variation adapters: a size is selectable when enabled equals showEnable. A click
 * checks one size exclusively, informs the listener and rebinds every row. Most of the binding
 * work builds the check box background, whose shape comes from the store's UIFormat and whose tint
 * comes from the size's state or the theme's primary button color.
 */
package br.com.mibevel.product.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.mibevel.product.R;
import br.com.mibevel.product.widget.MibevelProductVariationSize;
import br.com.mibevel.provider.utils.UIFormat;
import br.com.mibevel.service.singleton.StoreTheme;
import br.com.mibevel.utils.ui.widget.MibevelCheckBox;

import java.util.List;

public class ProductVariationSizeAdapter extends RecyclerView.Adapter<ProductVariationSizeAdapter.Holder> {

    private Context context;
    private ProductVariationSizeListener listener;
    private List<MibevelProductVariationSize.Size> sizes;
    private boolean showEnable;
    private boolean horizontalLayout;

    public class Holder extends RecyclerView.ViewHolder {

        private MibevelCheckBox check;

        public Holder(View itemView) {
            super(itemView);
            check = itemView.findViewById(R.id.adapter_product_variation_size_check);
        }

    }

    public ProductVariationSizeAdapter(Context context, ProductVariationSizeListener listener, List<MibevelProductVariationSize.Size> sizes, boolean showEnable, boolean horizontalLayout) {
        this.context = context;
        this.sizes = sizes;
        this.listener = listener;
        this.showEnable = showEnable;
        this.horizontalLayout = horizontalLayout;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        if (horizontalLayout) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_product_variation_size_sheet, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_product_variation_size, parent, false);
        }
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {

        // Holders are not reused because the dimming below is applied and never reverted.
        holder.setIsRecyclable(false);

        final MibevelProductVariationSize.Size size = sizes.get(position);
        holder.check.setText(size.name);
        holder.check.setEnabled(size.enabled == showEnable);
        holder.check.setChecked(size.checked && (showEnable == size.enabled));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (size.enabled == showEnable) {
                    for(int i = 0; i < sizes.size(); i++) {
                        sizes.get(i).checked = false;
                    }
                    size.checked = true;
                    listener.changeOption(size.name);
                    listener.changeOptionsClass(size);
                    notifyDataSetChanged();
                }
            }
        });

        // Unlike the color and default adapters, dimming here needs both flags false. With
        // showEnable true, a disabled size shows the grey tint and a disabled check box but keeps
        // full opacity.
        if (!size.enabled && !showEnable) {
            holder.itemView.setAlpha(0.4f);
        }

        Drawable d = null;
        UIFormat uIFormat = StoreTheme.getInstance().getUIFormat();

        // SQUARED picks the flat border drawable and any other format the rounded one; either is
        // replaced when the size is checked and selectable.
        if (uIFormat == UIFormat.SQUARED) {
            d = ContextCompat.getDrawable(context, R.drawable.border_flat_button);
        } else {
            d = ContextCompat.getDrawable(context, R.drawable.border_radius_button);
        }

        // A size that is not selectable gets the first grey tint even when it is checked. A
        // selectable but unchecked size gets the second grey. A checked size swaps to a filled
        // shape tinted with the primary button color. mutate() gives this row its own drawable
        // state, so the tint does not spread to other users of the same resource.
        if (size.enabled == !showEnable) {
            d.mutate().setColorFilter(Color.parseColor("#777d7d7f"), PorterDuff.Mode.SRC_IN);
        } else if (!size.checked) {
            d.mutate().setColorFilter(Color.parseColor("#7d7d7f"), PorterDuff.Mode.SRC_IN);
        } else {
            if (uIFormat == UIFormat.SQUARED) {
                d = ContextCompat.getDrawable(context, R.drawable.flat_button);
            } else {
                d = ContextCompat.getDrawable(context, R.drawable.radius_button);
            }
            d.mutate().setColorFilter(StoreTheme.getInstance().getMibevelTheme().getButtonPrimaryColor().getFormattedColor(), PorterDuff.Mode.SRC_IN);
        }

        // The sheet layout overrides everything chosen above based only on checked. A checked size
        // gets a filled round shape in the primary color, and any other size gets a grey round
        // border, whatever its enabled state.
        if (horizontalLayout) {
            if (size.checked) {
                d = ContextCompat.getDrawable(context, R.drawable.flat_button_rond);
                d.mutate().setColorFilter(StoreTheme.getInstance().getMibevelTheme().getButtonPrimaryColor().getFormattedColor(), PorterDuff.Mode.SRC_IN);
            } else {
                d = ContextCompat.getDrawable(context, R.drawable.border_flat_rond);
                d.mutate().setColorFilter(Color.parseColor("#666666"), PorterDuff.Mode.SRC_IN);
            }

        }

        // Set last so only the final drawable from both passes reaches the view.
        holder.check.setBackground(d);
    }

    @Override
    public int getItemCount() {
        return sizes.size();
    }

    public interface ProductVariationSizeListener {
        void changeOption(String result);
        void changeOptionsClass(MibevelProductVariationSize.Size size);
    }

}
