/*
 * Turns the list given to setCards into ViewPager pages. Each page is a new CreditCardView wired
 * to the shared payment manager and to the onEdit and onRemove callbacks with its page position.
 * Returning POSITION_NONE for every item makes notifyDataSetChanged rebuild all pages, so a new
 * list is always redrawn.
 */
package br.com.mibevel.checkout.presentation.card.choose

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import br.com.mibevel.base.widget.CreditCardView
import br.com.mibevel.checkout.manager.CheckoutPaymentManager
import br.com.mibevel.checkout.model.PaymentCardOptionViewModel
import br.com.mibevel.utils.ui.extensions.gone

/**
 * One CreditCardView a page; a card typed in this checkout can be edited, any card removed.
 */
class CheckoutChooseCardAdapter(
    private val paymentManager: CheckoutPaymentManager,
    private val onEdit: (Int) -> Unit,
    private val onRemove: (Int) -> Unit
) : PagerAdapter() {

    private var cards = listOf<PaymentCardOptionViewModel>()

    fun setCards(cards: List<PaymentCardOptionViewModel>) {
        this.cards = cards
        notifyDataSetChanged()
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val option = cards[position]
        val view = CreditCardView(container.context)
        view.paymentManager = paymentManager
        // Without a brand, the view keeps its default mask.
        option.brand?.let { view.mask = it.numberMask }
        view.setCard(option.card)
        // Cards with an accountId get no edit button; the others call onEdit with this page's
        // position.
        if (option.card.accountId != null) view.edit.gone() else view.edit.setOnClickListener { onEdit(position) }
        view.delete.setOnClickListener { onRemove(position) }
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
    }

    override fun getItemPosition(item: Any) = POSITION_NONE

    override fun getCount() = cards.size

    /**
     * A page is the view itself, because instantiateItem returns the view it adds.
     */
    override fun isViewFromObject(view: View, item: Any) = view === item
}
