/*
 * Lists cart items that can no longer be bought, one TextView row each, with the item's name and
 * SKU name.
 */
package br.com.mibevel.base.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.base.R
import br.com.mibevel.provider.model.CartItem

/**
 * The cart lines that can no longer be bought, by name and SKU.
 */
class UnavailableProductsAdapter(private val items: List<CartItem>) : RecyclerView.Adapter<UnavailableProductsAdapter.Holder>() {

    class Holder(val name: TextView) : RecyclerView.ViewHolder(name)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_unavailable_product, parent, false) as TextView)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        /**
         * Nulls are left out of the join, so a missing SKU name shows the name alone, with no
         * trailing dash.
         */
        holder.name.text = listOfNotNull(items[position].name, items[position].skuName).joinToString(" - ")
    }

    override fun getItemCount() = items.size
}
