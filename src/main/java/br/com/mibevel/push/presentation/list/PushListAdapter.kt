/*
 * Binds received pushes to rows that show their title and message. A tap on a row or on its share
 * button is passed to the Listener with that row's item. setItems replaces the whole list and
 * redraws every row.
 */
package br.com.mibevel.push.presentation.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.push.R
import br.com.mibevel.push.model.PushItem

/**
 * The received pushes: a tap opens one, its share button shares it.
 */
class PushListAdapter(private val listener: Listener) : RecyclerView.Adapter<PushListAdapter.Holder>() {

    interface Listener {
        fun onClickItem(item: PushItem)
        fun onShareItem(item: PushItem)
    }

    private var items: List<PushItem> = emptyList()

    fun setItems(items: List<PushItem>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_push_list, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // Both listeners are set again on each bind because holders are recycled. Each lambda
        // captures the item for this position, so a reused row reports its current item and not an
        // earlier one.
        val item = items[position]
        holder.title.text = item.title
        holder.message.text = item.message
        holder.itemView.setOnClickListener { listener.onClickItem(item) }
        holder.share.setOnClickListener { listener.onShareItem(item) }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.push_list_item_title)
        val message: TextView = view.findViewById(R.id.push_list_item_message)
        val share: View = view.findViewById(R.id.push_list_item_share)
    }
}
