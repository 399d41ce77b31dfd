/*
 * Wraps the views of one freight option card so that callers can switch it between a placeholder
 * state and a filled state. showPlaceHolder and showContents act as mirror images over the same
 * views, and the optional price and more-options views are skipped when they are null.
 */
package br.com.mibevel.checkout.presentation.address.freight

import android.view.View
import android.widget.TextView

import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.isVisible
import br.com.mibevel.utils.ui.extensions.visible

class CheckoutAddressSelectFreightOptionContainer(
    val box: View,
    private val placeHolder: View,
    private val title: TextView,
    private val description: TextView,
    private val moreOptions: TextView? = null,
    private val price: TextView? = null
) {

    fun visible() = visible(box)
    fun gone() = gone(box)
    fun isVisible() = isVisible(box)

    // Write-only: the listener is forwarded to the box and not kept
    var onClickListener: View.OnClickListener?
        get() = null
        set(value) = box.setOnClickListener(value)

    fun showPlaceHolder() {
        visible(placeHolder)
        gone(title)
        price?.let { gone(it) }
        gone(description)
        moreOptions?.let { gone(it) }
    }

    fun setTitle(title: String) {
        this.title.text = title
    }

    fun setDescription(description: String) {
        // An empty description hides the view but keeps its old text. showContents makes the view
        // visible again, so setDescription must come after showContents for the description to
        // stay hidden.
        if (description.isNotEmpty()) {
            this.description.text = description
        } else {
            gone(this.description)
        }
    }

    fun setPrice(price: String) {
        this.price?.text = price
    }

    fun showContents() {
        gone(placeHolder)
        visible(title)
        visible(description)
        price?.let { visible(it) }
        moreOptions?.let { visible(it) }
    }

}
