/*
 * Shows a product's color choices in a RecyclerView, using either a list layout or a horizontal
 * sheet layout chosen at construction. A color is selectable when its enabled flag equals
 * showEnable. A click on a selectable color clears checked on every color, checks that one, tells
 * the listener and rebinds the whole list. The checked flags are changed in place on the caller's
 * list, so the caller sees the selection through the same objects.
 */
package br.com.mibevel.product.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.mibevel.product.R;
import br.com.mibevel.product.widget.MibevelProductVariationColor;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class ProductVariationColorAdapter extends RecyclerView.Adapter<ProductVariationColorAdapter.Holder> {

    private Context context;
    private ProductVariationColorListener listener;
    private List<MibevelProductVariationColor.Color> colors;
    private int valor;
    private boolean showEnable;
    private boolean horizontalLayout;

    /**
     * Inner (non-static) class so the constructor can read the adapter's horizontalLayout.
     * selectedItem is looked up, and used, only in the horizontal layout.
     */
    public class Holder extends RecyclerView.ViewHolder {

        private ImageView image;
        private CheckBox check;
        private TextView name;
        private ImageView image_unavailable, selectedItem;

        public Holder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.adapter_product_variation_color_image);
            check = itemView.findViewById(R.id.adapter_product_variation_color_check);
            name = itemView.findViewById(R.id.adapter_product_variation_color_text);
            image_unavailable = itemView.findViewById(R.id.adapter_product_variation_color_unavailable);
            if (horizontalLayout) {
                selectedItem = itemView.findViewById(R.id.adapter_product_variation_selected);
            }
        }

    }

    public ProductVariationColorAdapter(Context context, ProductVariationColorListener listener, List<MibevelProductVariationColor.Color> colors, boolean showEnable, boolean horizontalLayout) {
        this.context = context;
        this.colors = colors;
        this.listener = listener;
        this.showEnable = showEnable;
        this.horizontalLayout = horizontalLayout;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        if (horizontalLayout) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_product_variation_color_sheet, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_product_variation_color, parent, false);
        }
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {

        // Binding disables views and lowers alpha but never turns them back. Holders are kept out
        // of reuse so one color's disabled look does not carry over to another.
        holder.setIsRecyclable(false);

        final MibevelProductVariationColor.Color color = colors.get(position);
        holder.name.setText(color.name);
        holder.image_unavailable.setVisibility(View.GONE);

        // In the sheet layout, a checked color's image moves to selectedItem and the main image
        // gets a white background. Unchecked colors show their image in the main view.
        if (horizontalLayout) {
            if (color.checked) {
                holder.selectedItem.setVisibility(View.VISIBLE);
                if (color.image != null) {
                    this.loadColor(color, holder.selectedItem);
                }
                holder.image.setBackgroundColor(context.getColor(R.color.whiteColor));
            }
            else {
                holder.selectedItem.setVisibility(View.GONE);
                if (color.image != null) {
                    this.loadColor(color, holder.image);
                }
            }
        }
        else {
            // A color is shown checked only when it is both checked and selectable. For example,
            // with showEnable true, a checked but disabled color stays unchecked on screen.
            holder.check.setChecked(color.checked && (showEnable == color.enabled));
            if (color.image != null) {
                this.loadColor(color, holder.image);
            }
        }

        // True exactly when the color is not selectable, for example showEnable false with enabled
        // true. The name, image and check are then disabled and the unavailable marker is shown.
        if (color.enabled == !showEnable) {
            holder.name.setEnabled(false);
            holder.image.setEnabled(false);
            holder.image_unavailable.setVisibility(View.VISIBLE);
            holder.check.setEnabled(false);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (color.enabled == showEnable) {
                    for(int i = 0; i < colors.size(); i++) {
                        colors.get(i).checked = false;
                    }
                    color.checked = true;
                    listener.changeOption(color.name);
                    listener.changeOptionClass(color);
                    // A full rebind is needed because the previously checked item, wherever it is
                    // in the list, must also redraw as unchecked.
                    notifyDataSetChanged();
                }
            }
        });

        // Dimming follows enabled alone, not showEnable, so with showEnable false the selectable
        // colors are the dimmed ones.
        if (!color.enabled) {
            holder.itemView.setAlpha(0.4f);
        }
    }

    /**
     * Loads the color's image with Glide into the given view, showing the placeholder drawable
     * until it arrives.
     */
    private void loadColor(MibevelProductVariationColor.Color color, ImageView imageView) {
        Glide.with(context)
                .load(color.image)
                .apply(RequestOptions.placeholderOf(R.drawable.placeholder)
                        .fitCenter().centerInside())
                .into(imageView);
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    public interface ProductVariationColorListener {
        void changeOption(String result);
        void changeOptionClass(MibevelProductVariationColor.Color color);
    }

}
