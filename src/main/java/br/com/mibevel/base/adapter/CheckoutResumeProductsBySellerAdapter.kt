/*
 * Lists, in the checkout review, the products of each seller. For every seller it gathers the
 * items of all its groups and leaves out gifts. It shows at most two of them as
 * MibevelCartProductView rows, and a "more" link hands the listener the whole list.
 */
package br.com.mibevel.base.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.base.R
import br.com.mibevel.product.widget.MibevelCartProductView
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.provider.model.FreightBySellerV2

/**
 * The products of a cart with several sellers, by seller: up to two of each, and "more" for the
 * whole list.
 */
class CheckoutResumeProductsBySellerAdapter(private val sellers: List<FreightBySellerV2>, private val listener: Listener) :
    RecyclerView.Adapter<CheckoutResumeProductsBySellerAdapter.Holder>() {

    interface Listener {
        fun openProductList(listTitle: String, listCartItem: List<CartItem>)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_checkout_resume_seller, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val seller = sellers[position]
        // Null item lists count as empty; the list is rebuilt on each bind.
        val items = seller.toList().flatMap { it.items.orEmpty() }.filter { !it.isGift }
        holder.name.text = seller.sellerName
        // Holders are recycled, so the views of the seller bound before must be removed first, or
        // the products would pile up.
        holder.products.removeAllViews()
        items.take(2).forEach { item ->
            holder.products.addView(MibevelCartProductView(holder.itemView.context).apply { setCartProduct(item) })
        }
        // For example, five non-gift items show two rows and a visible "more"; a tap passes all
        // five with the seller's name, or with an empty title if the seller has none.
        holder.more.visibility = if (items.size > 2) View.VISIBLE else View.GONE
        holder.more.setOnClickListener { listener.openProductList(seller.sellerName ?: "", items) }
    }

    override fun getItemCount() = sellers.size

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.resume_seller_name)
        val products: LinearLayout = view.findViewById(R.id.resume_seller_products)
        val more: TextView = view.findViewById(R.id.resume_seller_more)
    }
}
