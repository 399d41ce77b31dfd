/*
 * Lists the items that the cart's gifts make available, one CheckBox each. Ticking a box sets the
 * item's isSelected, so the choices can be read back from the Gift objects that getGifts returns.
 */
package br.com.mibevel.base.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.provider.model.DTOCartItemAttachment
import br.com.mibevel.provider.model.Gift

/**
 * The items that the cart's gifts offer, one row each, checked when chosen.
 */
class GiftAdapter(private val context: Context, private val gifts: List<Gift>?, private val listener: AdapterGiftInterface) : BaseAdapter() {

    interface AdapterGiftInterface {
        fun sendGiftAttachment(item: CartItem, attachments: List<@JvmSuppressWildcards DTOCartItemAttachment>)
    }

    /**
     * All the gifts' items in one list, in gift order; a null gifts list or null item lists give
     * no rows.
     */
    private val items = gifts.orEmpty().flatMap { it.availableItems.orEmpty() }

    fun getGifts(): List<Gift> = gifts.orEmpty()

    override fun getCount() = items.size

    override fun getItem(position: Int) = items[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val item = items[position]
        // A CheckBox is built in code when no recycled one is given. The listener is cleared
        // first, so setting isChecked on a reused box does not change the item it showed before.
        return ((convertView as? CheckBox) ?: CheckBox(context)).apply {
            setOnCheckedChangeListener(null)
            // Nulls are skipped: the name "Beer" with the SKU "350ml" reads "Beer - 350ml", and
            // with no SKU just "Beer".
            text = listOfNotNull(item.name, item.skuName).joinToString(" - ")
            isChecked = item.isSelected
            setOnCheckedChangeListener { _, checked -> item.isSelected = checked }
        }
    }
}
