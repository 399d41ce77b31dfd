/*
 * Lists products in a RecyclerView, one row each with the product's name and price. Rows are
 * appended through addAll. A tap hands the product to the optional fastGrid, which opens it.
 */
package br.com.mibevel.base.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.base.R
import br.com.mibevel.base.utils.FastGridProductImplement
import br.com.mibevel.product.helper.ProductHelper
import br.com.mibevel.provider.model.Product
import br.com.mibevel.utils.ui.formatter.PriceFormatter

/**
 * Products as rows of name and price; a tap opens the product.
 */
class ProductListAdapter(private val fastGrid: FastGridProductImplement?) : RecyclerView.Adapter<ProductListAdapter.Holder>() {

    /**
     * Public and mutable; rows follow its order, and addAll appends without removing duplicates.
     */
    val products = mutableListOf<Product>()

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.product_list_item_name)
        val price: TextView = view.findViewById(R.id.product_list_item_price)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_product_list_item, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val product = products[position]
        holder.name.text = product.name
        // Uses the price of the available seller of the product's available sku, as ProductHelper
        // selects them, formatted by PriceFormatter.
        holder.price.text = PriceFormatter.format(ProductHelper.getSellerAvailable(ProductHelper.getSkuAvailable(product)).Price)
        // With no fastGrid the row still takes taps but does nothing.
        holder.itemView.setOnClickListener { fastGrid?.openProduct(product) }
    }

    override fun getItemCount() = products.size

    fun addAll(more: List<Product>) {
        products.addAll(more)
        // Redraws all rows, not just the appended ones.
        notifyDataSetChanged()
    }
}
