/*
 * Shows a short preview of checkout cart items, leaving out gift items. At most three rows appear:
 * the first two are products, and a third, when present, is a "more" button. Tapping that button
 * starts the activity whose Intent is supplied by the IntentForResumeProductsActivity passed in.
 */
package br.com.mibevel.base.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.mibevel.base.R;
import br.com.mibevel.product.widget.MibevelCartProductView;
import br.com.mibevel.provider.model.CartItem;

import java.util.ArrayList;
import java.util.List;

public class CheckoutResumeProductsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // Constants
    protected static final int T_NORMAL = 0;
    /**
     * Returned by getItemViewType for position 2 onward. getItemCount caps the rows at three, so
     * only position 2 ever gets it.
     */
    protected static final int T_FOOTER = 1;

    // Interfaces
    public interface IntentForResumeProductsActivity {
        Intent intentForResumeProductsActivity();
    }

    // Attributes
    private Context context;
    /**
     * This is a new list built in the constructor, so later changes to the caller's list do not
     * reach the adapter.
     */
    protected List<CartItem> items;
    private IntentForResumeProductsActivity resumeProductsActivity;

    public CheckoutResumeProductsAdapter(Context context, List<CartItem> items, IntentForResumeProductsActivity resumeProductsActivity) {
        this.context = context;
        this.items = new ArrayList<>();
        // The incoming list must be non-null. Each item is kept only when isGift is false.
        for (CartItem item : items) {
            if (!item.isGift()) {
                this.items.add(item);
            }
        }

        this.resumeProductsActivity = resumeProductsActivity;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType != T_FOOTER) {
            return new CheckoutResumeProductsAdapter.Holder(LayoutInflater.from(context).inflate(R.layout.adapter_checkout_product_row, parent, false));
        } else {
            return new CheckoutResumeProductsAdapter.Footer(LayoutInflater.from(context).inflate(R.layout.adapter_checkout_product_more_button, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CheckoutResumeProductsAdapter.Holder) {
            this._onBindViewHolder((CheckoutResumeProductsAdapter.Holder) holder, position);
        } else {
            // The footer's listener is re-set on every bind. It takes its Intent from the
            // interface at click time, not at bind time.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckoutResumeProductsAdapter.this.openResumeProductsActivity();
                }
            });
        }
    }

    protected void openResumeProductsActivity() {
        Intent intent = resumeProductsActivity.intentForResumeProductsActivity();
        context.startActivity(intent);
    }

    /**
     * Called only for positions 0 and 1, so it never reads beyond the second item.
     */
    private void _onBindViewHolder(CheckoutResumeProductsAdapter.Holder holder, int position) {
        CartItem item = items.get(position);
        holder.mibevelCartProductView.setCartProduct(item);
    }

    @Override
    public int getItemCount() {
        // For example, five items give three rows: two products and the more button. Three items
        // also give three rows, so the third product is replaced by the button. Two items give two
        // product rows and no button.
        return Math.min(3, items.size());
    }

    @Override
    public int getItemViewType(int position) {
        if (position > 1) {
            return T_FOOTER;
        } else {
            return T_NORMAL;
        }
    }

    public static class Holder extends RecyclerView.ViewHolder {

        // Attributes
        private MibevelCartProductView mibevelCartProductView;

        public Holder(View itemView) {
            super(itemView);
            this.mibevelCartProductView = itemView.findViewById(R.id.checkout_product_view);
        }
    }

    public class Footer extends RecyclerView.ViewHolder {

        public Footer(@NonNull View itemView) {
            super(itemView);
        }
    }
}
