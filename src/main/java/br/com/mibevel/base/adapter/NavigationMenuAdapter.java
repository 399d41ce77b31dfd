/*
 * Fills the navigation drawer's RecyclerView with CustomMenuItems. Each row binds the item's name
 * and its icon, which Glide loads from the item's icon value. A click on the row passes the item's
 * Redirect to the listener.
 */
package br.com.mibevel.base.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.mibevel.base.R;
import br.com.mibevel.provider.model.CustomMenuItem;
import br.com.mibevel.provider.model.Redirect;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * The drawer's entries: icon and name; a tap hands the entry's redirect to the listener.
 */
public class NavigationMenuAdapter extends RecyclerView.Adapter<NavigationMenuAdapter.Holder> {
    private final Context context;
    private final Listener listener;
    private final List<CustomMenuItem> items;

    public interface Listener {
        void onRedirectClick(Redirect redirect);
    }

    public NavigationMenuAdapter(Context context, Listener listener, List<CustomMenuItem> items) {
        this.context = context;
        this.listener = listener;
        this.items = items;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.adapter_navigation_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final CustomMenuItem item = items.get(position);
        holder.label.setText(item.getName());
        // INVISIBLE rather than GONE keeps the icon's space, so labels of entries without an icon
        // stay in the same place as the others.
        if (TextUtils.isEmpty(item.getIcon())) {
            holder.icon.setVisibility(View.INVISIBLE);
        } else {
            holder.icon.setVisibility(View.VISIBLE);
            // Glide loads asynchronously into the ImageView and replaces any earlier request on
            // that view, so a recycled row does not end up with a stale icon.
            Glide.with(context).load(item.getIcon()).into(holder.icon);
        }
        // The item is captured on each bind, so a recycled row reports the redirect of the item it
        // shows now.
        holder.itemView.setOnClickListener(v -> listener.onRedirectClick(item.getRedirect()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView label;

        Holder(View view) {
            super(view);
            icon = view.findViewById(R.id.navigation_menu_item_icon);
            label = view.findViewById(R.id.navigation_menu_item_label);
        }
    }
}
