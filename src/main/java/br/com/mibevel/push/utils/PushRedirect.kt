/*
 * Sends the user to the target of a push notification's redirect, choosing the path by the
 * redirect's type.
 */
package br.com.mibevel.push.utils

import android.app.Activity
import android.net.Uri
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.provider.model.Push
import br.com.mibevel.provider.model.Redirect.RedirectType
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.redirect.utils.DeepLinkRedirect
import br.com.mibevel.redirect.utils.RedirectEvaluator

class PushRedirect (private val push: Push) {

    fun eval(activity: Activity, code: Int) {
        // A push without a redirect does nothing.
        val redirect = push.redirect ?: return
        when {
            redirect.type == RedirectType.Product -> {
                RedirectController.redirect(activity, ModuleName.PRODUCT, code, push.redirect)
            }
            redirect.type == RedirectType.DeepLink -> {
                val uri = Uri.parse(redirect.contentUrl)
                DeepLinkRedirect.eval(uri, activity, code)
            }
            redirect.type == RedirectType.ClientOrders -> {

                try {
                    // Order details open with request code 0 rather than code; if orderId is not a
                    // valid integer, such as null or "A12", or this order redirect throws, the
                    // order list opens instead.
                    RedirectController.redirect(activity, ModuleName.ORDER, 0, Integer.parseInt(push.orderId))
                } catch (e: Exception) {
                    RedirectController.redirect(activity, ModuleName.ORDER_LIST)
                }
            }
            else -> {
                // Any other type goes to the generic evaluator, which does not receive the request
                // code.
                RedirectEvaluator.evaluate(activity, redirect)
            }
        }
    }

}
