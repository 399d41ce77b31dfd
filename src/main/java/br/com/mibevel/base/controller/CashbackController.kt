package br.com.mibevel.base.controller

import android.content.Context
import android.content.Intent

import br.com.mibevel.checkout.presentation.cashback.CheckoutCashbackActivity
import br.com.mibevel.redirect.utils.RedirectSimpleController

/**
 * The client's cashback (redirect 1006): its balance, and the amount to use.
 */
class CashbackController : RedirectSimpleController() {
    override fun createRedirectIntent(context: Context, param: Any?): Intent = Intent(context, CheckoutCashbackActivity::class.java)
}
