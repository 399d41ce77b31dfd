/*
 * Backs a ListView of the client's shopping lists. Each row shows the name, a pluralised product
 * count and the formatted total. A tap on the row and a tap on the delete button are both reported
 * to the listener.
 */
package br.com.mibevel.base.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import br.com.mibevel.base.R
import br.com.mibevel.provider.model.ShoppingList
import br.com.mibevel.utils.ui.formatter.PriceFormatter

/**
 * The client's shopping lists: name, number of products and total; a tap opens the list, the
 * button deletes it.
 */
class ShoppingListsAdapter(private val context: Context, private val listener: ShoppingListsListener, lists: List<ShoppingList>) : BaseAdapter() {

    interface ShoppingListsListener {
        fun clickItem(shoppingList: ShoppingList)

        fun deleteItem(shoppingList: ShoppingList)
    }

    /**
     * A mutable copy, so addAll can append without touching the caller's list.
     */
    private val lists = lists.toMutableList()

    /**
     * Does not call notifyDataSetChanged; the new rows appear only once the caller does.
     */
    fun addAll(more: List<ShoppingList>) {
        lists.addAll(more)
    }

    override fun getCount() = lists.size

    override fun getItem(position: Int) = lists[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.adapter_shopping_lists, parent, false)
        val list = lists[position]
        view.findViewById<TextView>(R.id.adapter_shopping_lists_name).text = list.name
        // getQuantityString picks the plural form by the count and also formats the count in: 1
        // gives the singular form, 3 the plural.
        view.findViewById<TextView>(R.id.adapter_shopping_lists_quantity).text =
                context.resources.getQuantityString(R.plurals.quantity_products, list.quantity, list.quantity)
        view.findViewById<TextView>(R.id.adapter_shopping_lists_total).text =
                context.getString(R.string.total_value_products, PriceFormatter.format(list.total))
        // Both listeners are set on every bind, so a recycled row reports the list it now shows.
        view.setOnClickListener { listener.clickItem(list) }
        view.findViewById<View>(R.id.adapter_shopping_lists_delete).setOnClickListener { listener.deleteItem(list) }
        return view
    }
}
