/*
 * Keeps a flat list of name/detail rows. addPayment and addGiftCards append to it, clear empties
 * it, and each change redraws the whole list. A row's detail line is hidden when its text is
 * empty.
 */
package br.com.mibevel.checkout.presentation.resume

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.base.R
import br.com.mibevel.checkout.model.PaymentOptionViewModel
import br.com.mibevel.provider.model.CardController
import br.com.mibevel.provider.model.GiftCard
import br.com.mibevel.utils.ui.extensions.toCurrency

/**
 * The payments of the order: each option with the chosen cards (their last digits and, unless
 * hidden, their installments), then the gift cards with their values.
 */
class CheckoutResumePaymentAdapter(private val cardController: CardController, private val hideInstallments: Boolean) :
    RecyclerView.Adapter<CheckoutResumePaymentAdapter.Holder>() {

    private val rows = mutableListOf<Pair<String, String>>()

    fun clear() {
        rows.clear()
        notifyDataSetChanged()
    }

    fun addPayment(payment: PaymentOptionViewModel) {
        // Each payment added reads the controller's current cards, one line per card; with no
        // cards the detail is empty and hidden. A card ending in 1234 with 3 installments gives
        // "•••• 1234 · 3x", while zero installments or hideInstallments drop the suffix.
        val cards = cardController.arrayCards.orEmpty().joinToString("\n") { card ->
            val number = "•••• " + card.cardNumber.orEmpty().takeLast(4)
            if (hideInstallments || card.installments == 0) number else "$number · ${card.installments}x"
        }
        rows.add((payment.name ?: "") to cards)
        notifyDataSetChanged()
    }

    fun addGiftCards(giftCards: List<GiftCard>) {
        // A gift card with no provider gets an empty name, and one with no value shows 0 as
        // currency.
        giftCards.forEach { rows.add((it.provider ?: "") to (it.value ?: 0f).toCurrency()) }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_checkout_resume_payment, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.name.text = rows[position].first
        holder.detail.text = rows[position].second
        holder.detail.visibility = if (rows[position].second.isEmpty()) View.GONE else View.VISIBLE
    }

    override fun getItemCount() = rows.size

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.resume_payment_name)
        val detail: TextView = view.findViewById(R.id.resume_payment_detail)
    }
}
