/*
 * The presenter loads the cashback balance for a cart; the view shows it, toggles the use button,
 * shows errors or starts login.
 */
package br.com.mibevel.checkout.presentation.cashback

import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.MibevelError

interface CheckoutCashbackContract {

    interface View {
        fun setTextsBalance(value: Float)
        fun showToastError(error: MibevelError?)
        fun disableUseButton()
        fun enableUseButton()
        fun login()
    }

    interface Presenter {
        fun getCashbackBalance(cart: Cart)
    }

}
