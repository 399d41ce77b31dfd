/*
 * Backs a RecyclerView with two lists, texts first and products after them, and maps each position
 * to one of them by its index. setTexts and setProducts each replace all rows and clear the other
 * list; addProducts appends products without touching the texts. Text taps and removals go to the
 * optional listener, and product taps go to onProductClick.
 */
package br.com.mibevel.base.search.presentation.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.base.R
import br.com.mibevel.provider.model.Product
import br.com.mibevel.utils.ui.formatter.PriceFormatter
import com.bumptech.glide.Glide

/**
 * The rows of the search screens: texts to search (recent ones removable), or products.
 */
class SearchAdapter(
    private val listener: SearchAdapterListener?,
    private val onProductClick: (Product) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val texts = ArrayList<String>()
    private val products = ArrayList<Product>()
    /**
     * Set on each setTexts call; it controls the remove button on every text row.
     */
    private var removableTexts = false

    fun setTexts(texts: List<String>, removable: Boolean) {
        this.texts.clear()
        this.texts.addAll(texts)
        products.clear()
        removableTexts = removable
        notifyDataSetChanged()
    }

    fun setProducts(products: List<Product>) {
        texts.clear()
        this.products.clear()
        this.products.addAll(products)
        notifyDataSetChanged()
    }

    fun addProducts(products: List<Product>) {
        this.products.addAll(products)
        // The inserted range starts after all rows that were already there. Example: no texts, 10
        // products and 10 added make products.size 20, so rows 10 to 19 are announced.
        notifyItemRangeInserted(texts.size + this.products.size - products.size, products.size)
    }

    override fun getItemCount() = texts.size + products.size

    /**
     * The view type is the row layout id itself, which onCreateViewHolder inflates directly.
     */
    override fun getItemViewType(position: Int) = if (position < texts.size) R.layout.adapter_search_text else R.layout.adapter_search_product

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return if (viewType == R.layout.adapter_search_text) TextHolder(view) else ProductHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is TextHolder) {
            val text = texts[position]
            holder.text.text = text
            // Captures the text rather than the position, so the tap acts on the row's own text.
            holder.itemView.setOnClickListener { listener?.onClickText(text) }
            holder.remove.visibility = if (removableTexts) View.VISIBLE else View.GONE
            holder.remove.setOnClickListener {
                // Looked up at tap time because earlier removals shift positions; a text that is
                // already gone does nothing.
                val index = texts.indexOf(text)
                if (index < 0) return@setOnClickListener
                listener?.onRemoveSearchQuery(text)
                texts.removeAt(index)
                notifyItemRemoved(index)
            }
        } else if (holder is ProductHolder) {
            // Products sit after the texts, so the text count is subtracted.
            val product = products[position - texts.size]
            holder.name.text = product.name
            // Price of the first seller of the first available sku; empty when there is none.
            holder.price.text = product.skus?.firstOrNull { it.isAvailable }?.sellers?.firstOrNull()
                ?.let { PriceFormatter.format(it.Price) } ?: ""
            Glide.with(holder.image).load(product.Images?.firstOrNull()?.ImageUrl).into(holder.image)
            holder.itemView.setOnClickListener { onProductClick(product) }
        }
    }

    class TextHolder(view: View) : RecyclerView.ViewHolder(view) {
        val text: TextView = view.findViewById(R.id.search_text)
        val remove: View = view.findViewById(R.id.search_text_remove)
    }

    class ProductHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.search_product_image)
        val name: TextView = view.findViewById(R.id.search_product_name)
        val price: TextView = view.findViewById(R.id.search_product_price)
    }
}
