/*
 * Inflates a minus button, a quantity text and a spinner into a row. A tap computes the new
 * quantity from the last confirmed one, switches to the spinner with both buttons disabled, and
 * reports it. Only a later setQuantity call shows a number and re-enables the buttons.
 */
package br.com.mibevel.utils.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import br.com.mibevel.utils.ui.R

/**
 * Quantity stepper ("-  n  +") for a product in the cart. A tap asks the listener for the new
 * quantity and waits (indeterminate) until the caller sets the quantity the cart holds.
 */
class MutableQuantityButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    interface OnQuantityChanged {
        fun onQuantityChanged(quantity: Int)
    }

    private val minus: MibevelButton
    private val plus: MibevelButton
    private val quantityText: TextView
    private val progress: ProgressBar
    /**
     * The quantity last passed to setQuantity, not the one just requested.
     */
    private var quantity = 0
    private var listener: OnQuantityChanged? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        View.inflate(context, R.layout.widget_mutable_quantity_button, this)
        minus = findViewById(R.id.mutable_quantity_minus)
        plus = findViewById(R.id.mutable_quantity_plus)
        quantityText = findViewById(R.id.mutable_quantity_value)
        progress = findViewById(R.id.mutable_quantity_progress)
        minus.setOnClickListener { changeQuantity(quantity - 1) }
        plus.setOnClickListener { changeQuantity(quantity + 1) }
        // Starts at zero, with minus disabled.
        setQuantity(0)
    }

    fun setOnQuantityChanged(listener: OnQuantityChanged) {
        this.listener = listener
    }

    /**
     * Shows a spinner in place of the quantity and blocks both buttons.
     */
    fun setIndeterminate() {
        progress.visibility = View.VISIBLE
        quantityText.visibility = View.INVISIBLE
        minus.isEnabled = false
        plus.isEnabled = false
    }

    fun setQuantity(quantity: Int) {
        this.quantity = quantity
        quantityText.text = quantity.toString()
        quantityText.visibility = View.VISIBLE
        progress.visibility = View.GONE
        // Minus is off at zero; plus has no upper bound here.
        minus.isEnabled = quantity > 0
        plus.isEnabled = true
    }

    private fun changeQuantity(newQuantity: Int) {
        // A negative request is dropped without entering the waiting state.
        if (newQuantity < 0) return
        setIndeterminate()
        // Without a listener, the view stays in the spinner until setQuantity is called.
        listener?.onQuantityChanged(newQuantity)
    }
}
