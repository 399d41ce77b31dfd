/*
 * Lists, in the checkout review, the freight chosen for each shipping group of every seller. There
 * is one row per group, with the seller's name, the freight's description and its formatted price.
 */
package br.com.mibevel.base.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.base.R
import br.com.mibevel.provider.model.FreightBySellerV2
import br.com.mibevel.utils.ui.formatter.FreightFormatter

/**
 * The freight chosen for each group of the cart's items: the seller, the freight and its price.
 */
class CheckoutResumeFreightBySellerAdapter(sellers: List<FreightBySellerV2>) : RecyclerView.Adapter<CheckoutResumeFreightBySellerAdapter.Holder>() {

    /**
     * Flattened once, at construction, into (seller name, group) pairs in seller order. A seller
     * with two groups and one with a single group give three rows, with the first name shown
     * twice; later changes to the sellers are not seen.
     */
    private val groups = sellers.flatMap { seller -> seller.toList().map { seller.sellerName to it } }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_checkout_resume_freight, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val (seller, group) = groups[position]
        val context = holder.itemView.context
        holder.seller.text = seller
        // With no freight selected, the row says so and the price stays blank.
        holder.description.text = group.selected?.description ?: context.getString(R.string.checkout_resume_no_freight)
        holder.price.text = group.selected?.let { FreightFormatter.formatFreightDeliverySimulation(context, it) } ?: ""
    }

    override fun getItemCount() = groups.size

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val seller: TextView = view.findViewById(R.id.resume_freight_seller)
        val description: TextView = view.findViewById(R.id.resume_freight_description)
        val price: TextView = view.findViewById(R.id.resume_freight_price)
    }
}
