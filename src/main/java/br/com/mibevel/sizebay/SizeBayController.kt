/*
 * Builds the intent that opens SizeBayActivity, passing the redirect parameter as the url extra
 * only when it is a String. Any other parameter yields an empty Intent with no target.
 */
package br.com.mibevel.sizebay

import android.content.Context
import android.content.Intent

import br.com.mibevel.redirect.utils.RedirectSimpleController

class SizeBayController : RedirectSimpleController() {
    companion object {
        const val EXTRAS_URL: String = "url"
    }

    override fun createRedirectIntent(context: Context, param: Any?) =
            if (param is String) {
                Intent(context, SizeBayActivity::class.java).apply {
                    putExtra(EXTRAS_URL, param)
                }
            } else {
                Intent()
            }
}
