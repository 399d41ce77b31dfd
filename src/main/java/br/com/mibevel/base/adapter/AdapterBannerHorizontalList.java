/*
 * Shows a horizontal list of banners and always ends it with one footer row. getItemCount adds one
 * row to the banner count, or reports a single row when no list has been set, and getItemViewType
 * marks only the last position as the footer. onBindViewHolder fills only banner rows, reading the
 * banner at the same position, so positions 0 to size-1 map straight onto the list. The width
 * comes from the constructor and the height from setHeight; both are re-applied to the banner
 * widget on every bind.
 */
package br.com.mibevel.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.mibevel.base.R;
import br.com.mibevel.base.widget.MibevelBannerElement;
import br.com.mibevel.provider.model.Banner;

import java.util.List;

/**
 * Adapter usado para listar banners na horizontal
 */

public class AdapterBannerHorizontalList extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int NORMAL = 0;
    private static final int FOOTER = 1;

    private final MibevelBannerElement.Listener listener;
    private Context context;
    private List<Banner> banners = null;
    private int width;
    /**
     * Stays zero until setHeight is called, and a Holder built before that passes zero to its
     * widget.
     */
    private int height = 0;

    public AdapterBannerHorizontalList(Context context, int width, MibevelBannerElement.Listener listener) {
        this.context = context;//contexto
        this.width = width;//tamanho do banner
        this.listener = listener;
    }

    public void setBanners(List<Banner> banners) {
        this.banners = banners;
        notifyDataSetChanged();
    }

    /**
     * Does not notify the adapter, so the new height only reaches rows when they are next bound.
     */
    public void setHeight(int height) {
        this.height = height;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType != NORMAL) {
            return new Footer(LayoutInflater.from(context).inflate(R.layout.adapter_horizontal_banner_footer, parent, false));
        } else {
            return new Holder(LayoutInflater.from(context).inflate(R.layout.adapter_horizontal_banner_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Footer holders have nothing to bind, and the banner index needs no offset because the
        // footer is always the last row.
        if (holder instanceof Holder) {
            Holder h = (Holder) holder;

            h.banner.setSize(width, height);

            h.banner.setBanner(banners.get(position));
        }
    }

    @Override
    public int getItemCount() {
        if (null != banners) {
            // With three banners this gives four rows: positions 0 to 2 are banners and position 3
            // is the footer.
            return 1 + banners.size();
        }
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With no banners set the count is 1, so position 0 is the footer and the banner list is
        // never read.
        if (position + 1 == getItemCount()) {
            return FOOTER;
        } else {
            return NORMAL;
        }
    }

    public class Holder extends RecyclerView.ViewHolder {
        MibevelBannerElement banner;

        public Holder(View v) {
            super(v);
            banner = new MibevelBannerElement(context, v.findViewById(R.id.banner), null, listener, width, height);
        }
    }

    public class Footer extends RecyclerView.ViewHolder {

        public Footer(View itemView) {
            super(itemView);
        }
    }

}
