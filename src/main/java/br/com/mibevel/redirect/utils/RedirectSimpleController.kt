/*
 * Base for modules that only open one screen, acting as both controller and redirect target.
 * Defaults report no badge, always enabled, and no callable actions. The one recognised action,
 * "defaultRedirectObject", makes createObject hand back the controller itself. Both redirect
 * overloads start the intent from the subclass's createRedirectIntent, the Activity overload
 * forwarding the request code to startActivityForResult.
 */
package br.com.mibevel.redirect.utils

import android.app.Activity
import android.content.Context
import android.content.Intent

import br.com.mibevel.controller.interfaces.ControllerInterface
import br.com.mibevel.redirect.interfaces.RedirectInterface

import io.reactivex.rxjava3.core.Observable

abstract class RedirectSimpleController : ControllerInterface, RedirectInterface {

    override fun getBadgeCount(): Int {
        return 0
    }

    override fun getBadgeObservable(): Observable<*>? {
        return null
    }

    override fun isEnabled(): Boolean {
        return true
    }

    override fun hasAction(action: String): Boolean {
        return action == "defaultRedirectObject"
    }

    override fun createObject(action: String, data: Any?): Any? {
        // Any other action name yields null, matching hasAction.
        return if (action == "defaultRedirectObject") this else null
    }

    override fun redirect(context: Context, param: Any?) {
        context.startActivity(createRedirectIntent(context, param))
    }

    override fun redirect(activity: Activity, code: Int, param: Any?) {
        activity.startActivityForResult(createRedirectIntent(activity, param), code)
    }

    override fun callAction(action: String, context: Context, data: Any?): Boolean {
        return false
    }

    protected abstract fun createRedirectIntent(context: Context, param: Any?): Intent

}
