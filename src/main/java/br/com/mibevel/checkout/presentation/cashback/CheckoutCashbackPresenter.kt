/*
 * Fetches the client's cashback balance by document and passes it to the view, or sends the view
 * to login when no client document is known.
 */
package br.com.mibevel.checkout.presentation.cashback

import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.utils.base.ClientUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import retrofit2.HttpException

class CheckoutCashbackPresenter(private val view: CheckoutCashbackContract.View) : CheckoutCashbackContract.Presenter {

    override fun getCashbackBalance(cart: Cart) {
        val document = ClientUtils.get()?.document ?: return view.login()
        // Runs on the main dispatcher, so the view calls happen on the UI thread while await
        // suspends.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                view.setTextsBalance(CheckoutCashbackHelper.getCashbackApi().getBalanceAsync(document).await().balance)
            } catch (e: HttpException) {
                view.showToastError(MibevelError(e.code()).apply { message = e.message() })
            } catch (e: Exception) {
                view.showToastError(MibevelError(-2))
            }
        }
    }
}
