/*
 * The steps are built from a CheckoutInterface. setInterface stores it and draws at once, and
 * updateSteps redraws from the cart read from CartRepository on each call. The click lambdas read
 * the listener field at tap time, so setListener may come before or after drawing. Of the Listener
 * methods, only setClickStep is called here.
 */
package br.com.mibevel.base.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import br.com.mibevel.base.R
import br.com.mibevel.base.interfaces.CheckoutInterface
import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.service.singleton.StoreTheme

/**
 * The checkout's steps in a row, numbered; a step that the cart has done is drawn in the theme's
 * colour and a tap on it goes back to it.
 */
class MibevelCheckoutController @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    interface Listener {
        fun setClickStep(position: Int)
        fun updateSteps()
        fun nextStep()
        fun lastStepPossible()
        fun previousStep()
    }

    private var listener: Listener? = null
    private var checkoutInterface: CheckoutInterface? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun setInterface(checkoutInterface: CheckoutInterface) {
        this.checkoutInterface = checkoutInterface
        updateSteps()
    }

    fun updateSteps() {
        // Nothing is drawn until an interface has been set.
        val steps = checkoutInterface ?: return
        val cart = CartRepository.getInstance().cart
        // The old step views are removed so that a redraw replaces the row instead of appending a
        // second one.
        removeAllViews()
        for (step in 0 until steps.totalSteps()) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_checkout_step, this, false) as TextView
            // Steps are zero-based in code and one-based on screen: step 0 reads as number 1.
            view.text = context.getString(R.string.checkout_step, step + 1, steps.getStepTitle(step))
            if (cart != null && steps.isStepComplete(step, cart)) {
                view.setTextColor(StoreTheme.getInstance().mibevelTheme.buttonPrimaryColor.getFormattedColor())
                view.setOnClickListener { listener?.setClickStep(step) }
            } else {
                // Steps that aren't complete, or every step when there is no cart, are disabled
                // and get no click listener.
                view.isEnabled = false
            }
            addView(view)
        }
    }
}
