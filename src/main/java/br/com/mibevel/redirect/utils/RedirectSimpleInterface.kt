/*
 * Base for redirect targets that build one intent and can apply a launch animation. When param is
 * a RedirectWithAnimation, the subclass builds its intent from the wrapper's inner params and the
 * wrapper then appends to that intent. Start options come from the wrapper's toBundle only when
 * the context is an Activity; otherwise none are passed. Badge defaults are zero and null, and the
 * target is always enabled.
 */
package br.com.mibevel.redirect.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import br.com.mibevel.redirect.interfaces.RedirectInterface
import br.com.mibevel.redirect.model.RedirectWithAnimation

import io.reactivex.rxjava3.core.Observable

abstract class RedirectSimpleInterface : RedirectInterface {

    override fun redirect(context: Context, param: Any?) {
        ContextCompat.startActivity(context, createIntent(context, param), createBundle(context, param))
    }

    override fun redirect(activity: Activity, code: Int, param: Any?) {
        ActivityCompat.startActivityForResult(activity, createIntent(activity, param), code, createBundle(activity, param))
    }

    private fun createIntent(context: Context, param: Any?): Intent {
        val intent: Intent
        // The subclass never sees the wrapper itself, only its params, so createRedirectIntent can
        // handle plain and animated calls alike.
        if (param is RedirectWithAnimation) {
            intent = param.appendIntent(createRedirectIntent(context, param.params))
        } else {
            intent = createRedirectIntent(context, param)
        }
        return intent
    }

    private fun createBundle(context: Context, param: Any?): Bundle? {
        // A wrapper with a non-Activity context still unwraps its params, but starts with no
        // options bundle.
        return if (param is RedirectWithAnimation && context is Activity) {
            param.toBundle(context)
        } else {
            null
        }
    }

    protected abstract fun createRedirectIntent(context: Context, param: Any?): Intent

    override fun getBadgeCount(): Int {
        return 0
    }

    override fun getBadgeObservable(): Observable<*>? {
        return null
    }

    override fun isEnabled(): Boolean {
        return true
    }
}
