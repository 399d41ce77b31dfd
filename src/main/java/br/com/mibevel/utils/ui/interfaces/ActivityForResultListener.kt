package br.com.mibevel.utils.ui.interfaces

import android.app.Activity
import android.content.Intent

/**
 * [ActivityForResultListener] is a helper to manage the [Activity.onActivityResult].
 * Use the [ActivityForResultListener.onActivityResult] (as you could use the activity [Activity.onActivityResult]) to handle the callback on the right activity,
 * when it reach the right code the callback is executed.
 * @param activity - the Activity that will call the startActivityForResult.
 * @param code - the Code as same as the one used on the startActivityForResult.
 */
class ActivityForResultListener(private val activity: Activity, private val code: Int) {
    /**
     * Receives the result code, not the request code, despite the parameter name.
     */
    var callback: ((code: Int, data: Intent?) -> Unit)? = null

    /**
     * Returns true when the request code matches, even with no callback set, so callers can stop
     * dispatching.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (requestCode == code) {
            callback?.invoke(resultCode, data)
            return true
        }
        return false
    }

    /**
     * The result arrives only if the activity forwards its own onActivityResult to this listener.
     */
    fun startActivityForResult(intent: Intent) {
        activity.startActivityForResult(intent, code)
    }
}
