/*
 * Routes queries and navigation to modules by asking each module interface for its
 * "defaultRedirectObject" and casting it to RedirectInterface. Every method repeats this lookup on
 * each call and keeps no state. If the module is not registered or the object is not a
 * RedirectInterface, queries fall back to false, 0 or null and redirects return without acting.
 * The Context overloads are deprecated wrappers that ignore the context.
 */
package br.com.mibevel.redirect

import android.app.Activity
import android.content.Context
import br.com.mibevel.controller.Controller
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.redirect.interfaces.RedirectInterface
import io.reactivex.rxjava3.core.Observable

object RedirectController {

    @Deprecated(
            message = "Does not need Context anymore",
            replaceWith = ReplaceWith("RedirectController.isEnabled(module)", "br.com.mibevel.redirect.RedirectController")
    )
    @JvmStatic
    fun isEnabled(context: Context, module: ModuleName): Boolean = isEnabled(module)

    @JvmStatic
    fun isEnabled(module: ModuleName): Boolean {
        val ri : RedirectInterface? = Controller.getModuleInterface(module)?.createObject("defaultRedirectObject", null) as? RedirectInterface
        // True only when the object exists and reports itself enabled.
        return ri != null && ri.isEnabled
    }

    @Deprecated(
            message = "Does not need Context anymore",
            replaceWith = ReplaceWith("RedirectController.getBadgeCount(module)", "br.com.mibevel.redirect.RedirectController")
    )
    @JvmStatic
    fun getBadgeCount(context: Context, module: ModuleName): Int = getBadgeCount(module)

    @JvmStatic
    fun getBadgeCount(module: ModuleName): Int {
        val ri : RedirectInterface? = Controller.getModuleInterface(module)?.createObject("defaultRedirectObject", null) as? RedirectInterface
        // A missing module or object yields a badge count of 0.
        return ri?.badgeCount ?: 0
    }

    @Deprecated(
            message = "Does not need Context anymore",
            replaceWith = ReplaceWith("RedirectController.getBadgeObservable(module)", "br.com.mibevel.redirect.RedirectController")
    )
    @JvmStatic
    fun getBadgeObservable(context: Context, module: ModuleName): Observable<*>?
            = getBadgeObservable(module)

    @JvmStatic
    fun getBadgeObservable(module: ModuleName): Observable<*>? {
        val ri : RedirectInterface? = Controller.getModuleInterface(module)?.createObject("defaultRedirectObject", null) as? RedirectInterface
        return ri?.badgeObservable
    }

    /**
     * JvmOverloads also gives Java callers a form without param, which then passes null.
     */
    @JvmStatic
    @JvmOverloads
    fun redirect(context: Context, module: ModuleName, param: Any? = null) {
        val ri : RedirectInterface = Controller.getModuleInterface(module)?.createObject("defaultRedirectObject", null) as? RedirectInterface
                ?: return

        ri.redirect(context, param)
    }

    /**
     * This form forwards the caller's request code along with the activity.
     */
    @JvmStatic
    @JvmOverloads
    fun redirect(activity: Activity, module: ModuleName, code: Int, param: Any? = null) {
        val ri : RedirectInterface = Controller.getModuleInterface(module)?.createObject("defaultRedirectObject", null) as? RedirectInterface
                ?: return

        ri.redirect(activity, code, param)
    }

    /**
     * Unlike the other methods, this one is not JvmStatic, so Java callers reach it through
     * INSTANCE; it returns null when the module or object is unavailable.
     */
    fun getRedirect(module: ModuleName): RedirectInterface? {
        return Controller.getModuleInterface(module)?.createObject("defaultRedirectObject", null) as? RedirectInterface
    }
}
