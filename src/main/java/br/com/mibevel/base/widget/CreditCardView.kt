/*
 * Displays a payment card: holder name, due date, brand icon and background, and the card number
 * spread over up to six text views. setCard fills every part from one CreditCard, or from
 * placeholders when it is null, and looks up the brand images through a CheckoutPaymentManager.
 * The number is first shaped by mask, then handed to setCardNumber, which splits it on spaces into
 * the digit views.
 */
package br.com.mibevel.base.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import br.com.mibevel.base.R
import br.com.mibevel.checkout.manager.CheckoutPaymentManager
import br.com.mibevel.provider.model.CreditCard
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.helper.Mask

class CreditCardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {
	val delete: ImageView by lazy { findViewById<ImageView>(R.id.credit_card_view_delete_icon) }
	val edit: ImageView by lazy { findViewById<ImageView>(R.id.credit_card_view_edit_icon) }

	/**
	 * Each '#' is a digit slot, and each space starts a new group shown in its own TextView, so
	 * only the first six groups can appear.
	 */
	var mask: String = "#### #### #### ####"

	var paymentManager: CheckoutPaymentManager? = null

	private val backgroundImage: ImageView by lazy { findViewById<ImageView>(R.id.credit_card_view_background) }
	private val brand: ImageView by lazy { findViewById<ImageView>(R.id.credit_card_view_brand) }

	private val name: TextView by lazy { findViewById<TextView>(R.id.credit_card_view_name) }
	private val nameTitle: View by lazy { findViewById<View>(R.id.credit_card_view_name_title) }
	private val validate: TextView by lazy { findViewById<TextView>(R.id.credit_card_view_validate) }
	private val validateTitle: View by lazy { findViewById<View>(R.id.credit_card_view_validate_title) }

	private val number: Array<TextView> by lazy {
		arrayOf(
			findViewById<TextView>(R.id.credit_card_view_digits_0),
			findViewById<TextView>(R.id.credit_card_view_digits_1),
			findViewById<TextView>(R.id.credit_card_view_digits_2),
			findViewById<TextView>(R.id.credit_card_view_digits_3),
			findViewById<TextView>(R.id.credit_card_view_digits_4),
			findViewById<TextView>(R.id.credit_card_view_digits_5)
	)
	}

	init {
		inflate(context, R.layout.widget_credit_card_view, this)
	}

	/**
	 * An injected manager wins; otherwise the singleton is fetched on first use and cached in
	 * paymentManager for later calls.
	 */
	private fun resolvePaymentManager(): CheckoutPaymentManager {
		if (paymentManager == null) paymentManager = CheckoutPaymentManager.getInstance()
		return paymentManager!!
	}

	fun setCard(card: CreditCard?) {
		val holderName = card?.holderName
		if (holderName.isNullOrEmpty()) {
			name.text = ""
			nameTitle.gone()
		} else {
			name.text = card?.holderName
			nameTitle.visible()
		}

		val dueDate = card?.dueDate

		if (dueDate.isNullOrEmpty()) {
			validate.text = ""
			validateTitle.gone()
		} else {
			validate.text = card?.dueDate
			validateTitle.visible()
		}

		// A null card or null brand looks up brand 0 for both the icon and the background.
		brand.setImageDrawable(resolvePaymentManager().getBrandCardIcon(card?.brand ?: 0))
		backgroundImage.setImageDrawable(resolvePaymentManager().getBrandCardBackground(card?.brand ?: 0))

		when {
			// With no card the mask itself is shown with every '#' as 0, giving "0000 0000 0000
			// 0000" for the default mask.
			card == null ->
				setCardNumber(mask.replace("#", "0"))
			card.accountId != null -> {
				val suffix = card.cardNumber?.substring(Math.max(0, card.cardNumber!!.length - 4))
				// Hide every digit with X except the last four
				val maskBuilder = StringBuilder()
				// The X string has one character per '#', so for the default mask 16 X's lose
				// their first 4 and, with "5678" appended, give twelve X's then 5678, matching the
				// slot count.
				mask.forEach { if (it == '#') maskBuilder.append("X") }
				val prefix = maskBuilder.replace(0, suffix?.length ?: 0, "")

				setCardNumber(Mask.apply(mask, prefix.append(suffix).toString()))
			}
			else -> {
				val number = card.cardNumber
				setCardNumber(Mask.apply(mask, number ?: ""))
			}
		}
	}

	/**
	 * "0000 0000 0000 0000" splits into four groups, so views 0 to 3 show them and views 4 and 5
	 * are hidden.
	 */
	private fun setCardNumber(cardNumber: String) {
		val split = cardNumber.split(" ")

		number.forEachIndexed { index, textView ->
			if (index >= split.size) {
				textView.gone()
			} else {
				textView.visible()
				textView.text = split[index]
			}
		}
	}
}
