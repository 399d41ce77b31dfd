/*
 * Lists, one row per seller, the freight simulated for the cart. Each row shows the seller's name
 * and one text line per group of items. setAllFreightByGroup replaces the whole list and redraws
 * all rows.
 */
package br.com.mibevel.cart.presentation.freight.simulation

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.cart.R
import br.com.mibevel.provider.model.FreightBySellerV2
import br.com.mibevel.utils.ui.formatter.FreightFormatter

/**
 * The freight of each seller of the cart: per group of its items, the chosen freight with its
 * price and delivery time, or that none reaches the postal code.
 */
class FreightSimulationCalculatorAdapter : RecyclerView.Adapter<FreightSimulationCalculatorAdapter.Holder>() {
    private var sellers: List<FreightBySellerV2> = listOf()

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.adapter_freight_simulation_seller_name)
        val freights: TextView = view.findViewById(R.id.adapter_freight_simulation_seller_freights)
    }

    fun setAllFreightByGroup(groups: List<FreightBySellerV2>) {
        // Keeps the given list itself, not a copy.
        sellers = groups
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_freight_simulation_seller, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val context = holder.itemView.context
        holder.name.text = sellers[position].sellerName
        // Each group becomes one line; a group with no selected freight shows the no-freight label
        // instead.
        holder.freights.text = sellers[position].toList().joinToString("\n") { group ->
            group.selected?.let {
                // Null or empty parts are dropped before joining, so description A, price text B
                // and an empty delivery text give "A - B".
                listOf(it.description, FreightFormatter.formatFreightPriceForList(context, it, it.selectedDeliveryWindows),
                        FreightFormatter.formatFreightDelivery(context, it)).filter { text -> !text.isNullOrEmpty() }.joinToString(" - ")
            } ?: context.getString(R.string.label_cart_no_available_freight)
        }
    }

    override fun getItemCount() = sellers.size
}
