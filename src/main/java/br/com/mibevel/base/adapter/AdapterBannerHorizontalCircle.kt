/*
 * Shows banners in a RecyclerView. Each row binds one Banner into a MibevelBannerElement that is
 * built once per view holder and reused as the holder is recycled.
 */
package br.com.mibevel.base.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.base.R
import br.com.mibevel.base.widget.MibevelBannerElement
import br.com.mibevel.provider.model.Banner

/**
 * The banners of a horizontal list, each in a round image.
 */
class AdapterBannerHorizontalCircle(private val listener: MibevelBannerElement.Listener) : RecyclerView.Adapter<AdapterBannerHorizontalCircle.Holder>() {
    private var banners: List<Banner> = emptyList()

    /**
     * Replaces the list reference and rebinds every row with notifyDataSetChanged; the list starts
     * empty, so nothing shows until this is called.
     */
    fun setBanners(banners: List<Banner>) {
        this.banners = banners
        notifyDataSetChanged()
    }

    override fun getItemCount() = banners.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_horizontal_banner_circle_item, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) = holder.banner.setBanner(banners[position])

    inner class Holder(view: android.view.View) : RecyclerView.ViewHolder(view) {
        // Created with the holder, so the listener given to the adapter is shared by every row.
        val banner = MibevelBannerElement(view.context, view.findViewById(R.id.banner), null, listener, 0, 0)
    }
}
