/*
 * Exposes the bug-report dialog as a controller and redirect target: the object action returns
 * this instance, and either redirect overload shows a new ReportBugDialog.
 */
package br.com.mibevel.base.controller

import android.app.Activity
import android.content.Context
import br.com.mibevel.base.dialog.ReportBugDialog
import br.com.mibevel.controller.interfaces.ControllerInterface
import br.com.mibevel.redirect.interfaces.RedirectInterface
import io.reactivex.rxjava3.core.Observable

open class ReportBugController : ControllerInterface, RedirectInterface {

	override fun hasAction(action: String) = action == "defaultRedirectObject"
	/**
	 * No action runs here; callers reach the dialog only through createObject and redirect.
	 */
	override fun callAction(action: String, context: Context, data: Any?): Boolean {
		return false
	}

	override fun createObject(action: String, data: Any?): Any? {
		return if (action == "defaultRedirectObject") this else null
	}

	/**
	 * There is no badge: the count is zero and there is no observable.
	 */
	override fun getBadgeCount(): Int = 0
	override fun getBadgeObservable(): Observable<*>? = null

	override fun redirect(context: Context, param: Any?) {
		val reportBugDialog = ReportBugDialog(context)
		reportBugDialog.show()
	}

	/**
	 * The request code and the parameter are not used.
	 */
	override fun redirect(activity: Activity, code: Int, param: Any?) {
		val reportBugDialog = ReportBugDialog(activity)
		reportBugDialog.show()
	}

	override fun isEnabled(): Boolean = true
}
