/*
 * Binds cart items to rows whose layout must contain a checkout_product_view, which receives each
 * item together with the adapter-wide gift flag. The row layout can be swapped before rows are
 * created, and setProducts replaces the list with a full refresh. Gift rows may also get a dashed
 * background, depending on a store configuration flag. Two private helpers derive item lists from
 * a Cart: the selected available items of its gifts, and its non-gift items.
 */
package br.com.mibevel.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.mibevel.base.R;
import br.com.mibevel.product.widget.MibevelCartProductView;
import br.com.mibevel.provider.enumeration.ConfigurationEnum;
import br.com.mibevel.provider.model.Cart;
import br.com.mibevel.provider.model.CartItem;
import br.com.mibevel.provider.model.Gift;
import br.com.mibevel.service.singleton.StoreConfig;
import br.com.mibevel.utils.ui.drawable.DashedBackgroundDrawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows cart items through MibevelCartProductView, and when isGift is set it renders them as gifts.
 */
public class ResumeProductAdapter extends RecyclerView.Adapter<ResumeProductAdapter.Holder> {

    /**
     * Applies to every row and is fixed at construction.
     */
    private boolean isGift = false;
    private Context context;
    private List<CartItem> products;
    /**
     * Read only in onCreateViewHolder, so a change through setLayoutToInflate affects only holders
     * created afterwards.
     */
    private int layoutToInflate = R.layout.adapter_checkout_product_row;

    public ResumeProductAdapter(Context context, List<CartItem> products, boolean isGift) {
        super();
        this.context = context;
        this.isGift = isGift;
        this.products = products;
    }

    public void setLayoutToInflate(int layoutToInflate) {
        this.layoutToInflate = layoutToInflate;
    }

    @NonNull
    @Override
    public ResumeProductAdapter.Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The chosen layout must contain checkout_product_view, otherwise the holder's view is
        // null and binding fails.
        View v = LayoutInflater.from(parent.getContext()).inflate(this.layoutToInflate, parent, false);
        return new ResumeProductAdapter.Holder(v, parent, this.isGift);
    }

    @Override
    public void onBindViewHolder(@NonNull ResumeProductAdapter.Holder holder, int position) {
        // Set on every bind, so RecyclerView won't return this holder to its pool to show another
        // item.
        holder.setIsRecyclable(false);
        CartItem item = this.products.get(position);
        // The dashed background is set only for gift lists with the configuration enabled and is
        // never cleared here.
        if (this.isGift && StoreConfig.getInstance(this.context).getConfigurationBoolean(ConfigurationEnum.showDashedStrokeInGift)) {
            holder.itemView.setBackground(new DashedBackgroundDrawable(this.context));
        }
        holder.mibevelCartProductView.setCartProduct(item, this.isGift);
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return this.products != null ? this.products.size() : 0;
    }

    public List<CartItem> getProducts() {
        return products;
    }

    public void setProducts(List<CartItem> products) {
        this.products = products;
        notifyDataSetChanged();
    }

    /**
     * Walks every gift of the cart and gathers its available items that are flagged as selected,
     * in gift order, then item order.
     */
    private List<CartItem> getGiftsSelecteds(Cart cart) {
        List<CartItem> returnItems = new ArrayList<>();
        for(Gift gift: cart.getGifts()) {
            List<CartItem> items = gift.getAvailableItems();
            for(CartItem item : items) {
                if(item.isSelected()) {
                    returnItems.add(item);
                }
            }
        }
        return returnItems;
    }

    /**
     * Keeps the cart's items that are not gifts, in their original order.
     */
    private List<CartItem> getCartItems(Cart cart) {
        List<CartItem> returnItems = new ArrayList<>();
        List<CartItem> items = cart.getItems();
        for(CartItem item : items) {
            if(!item.isGift()) {
                returnItems.add(item);
            }
        }
        return returnItems;
    }

    public static class Holder extends RecyclerView.ViewHolder {

        private MibevelCartProductView mibevelCartProductView;

        public Holder(View view, ViewGroup parent, boolean isGift) {
            super(view);
            this.mibevelCartProductView = view.findViewById(R.id.checkout_product_view);
        }

    }

}
