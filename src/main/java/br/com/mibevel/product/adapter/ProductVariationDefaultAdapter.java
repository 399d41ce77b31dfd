/*
 * Lists plain text options, each with a radio button, one row per option in a RecyclerView. An
 * option is selectable when enabled equals showEnable. A click on a selectable option clears
 * checked on every option in the caller's list and checks the clicked one. It then gives the
 * listener the option's name and object, and rebinds all rows.
 */
package br.com.mibevel.product.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.mibevel.product.R;
import br.com.mibevel.product.widget.MibevelProductVariationDefault;

import java.util.List;

public class ProductVariationDefaultAdapter extends RecyclerView.Adapter<ProductVariationDefaultAdapter.Holder> {

    private Context context;
    private ProductVariationDefaultListener listener;
    private List<MibevelProductVariationDefault.Option> options;
    private int valor, _position;
    private boolean showEnable;

    public class Holder extends RecyclerView.ViewHolder {

        private TextView name;
        private RadioButton check;
        private ViewGroup parent;

        public Holder(View itemView, ViewGroup parent) {
            super(itemView);
            name = itemView.findViewById(R.id.adapter_product_variation_default_text);
            check = itemView.findViewById(R.id.adapter_product_variation_default_check);
            this.parent = parent;
        }

    }

    public ProductVariationDefaultAdapter(Context context, ProductVariationDefaultListener listener, List<MibevelProductVariationDefault.Option> options, boolean showEnable) {
        this.context = context;
        this.options = options;
        this.listener = listener;
        this.showEnable = showEnable;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_product_variation_default, parent, false);
        return new Holder(v, parent);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {

        // The dimming below is applied but never undone, so holders are kept out of reuse to stop
        // it carrying over to another option's row.
        holder.setIsRecyclable(false);

        final MibevelProductVariationDefault.Option option = options.get(position);
        holder.name.setText(option.name);
        // The radio button, checked state and click handling all follow showEnable.
        holder.check.setEnabled(option.enabled == showEnable);
        // A checked option that is not selectable renders unchecked.
        holder.check.setChecked(option.checked && (showEnable == option.enabled));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (option.enabled == showEnable) {
                    for(int i = 0; i < options.size(); i++) {
                        options.get(i).checked = false;
                    }
                    option.checked = true;
                    listener.changeOption(option.name);
                    listener.changeOptionsClass(option);
                    // Rebinding every row is what clears the previously selected radio button on
                    // screen, since nothing else touches it.
                    notifyDataSetChanged();
                }
            }
        });

        // Dimming uses enabled alone, so with showEnable false the selectable options are the
        // dimmed ones.
        if (!option.enabled) {
            holder.itemView.setAlpha(0.4f);
        }
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    public interface ProductVariationDefaultListener {
        void changeOption(String result);
        void changeOptionsClass(MibevelProductVariationDefault.Option option);
    }

}
