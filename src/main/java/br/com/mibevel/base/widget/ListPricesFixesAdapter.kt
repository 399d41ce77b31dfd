/*
 * Each PriceFixed in the given list is bound, in list order, to a row inflated as a bare TextView.
 * The list is held as given and the item count follows its size.
 */
package br.com.mibevel.base.widget

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.base.R
import br.com.mibevel.provider.model.PricesFixedReturn
import br.com.mibevel.utils.ui.formatter.PriceFormatter

/**
 * One row per quantity price: "Leve 3 ou mais: R$ 9,90 cada".
 */
class ListPricesFixesAdapter(private val prices: List<PricesFixedReturn.PriceFixed>) : RecyclerView.Adapter<ListPricesFixesAdapter.Holder>() {

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_price_fixed, parent, false) as TextView)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val price = prices[position]
        /**
         * The string is formatted with the minimum quantity first and the PriceFormatter text of
         * the value second.
         */
        holder.text.text = holder.text.context.getString(R.string.label_take_more_pay_less, price.minQuantity, PriceFormatter.format(price.value))
    }

    override fun getItemCount() = prices.size
}
