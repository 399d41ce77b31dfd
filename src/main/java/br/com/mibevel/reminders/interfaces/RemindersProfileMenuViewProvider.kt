package br.com.mibevel.reminders.interfaces

import android.view.View
import android.widget.LinearLayout

/**
 * The profile menu entry of the reminders module.
 */
interface RemindersProfileMenuViewProvider {
    fun getProfileMenuView(parent: LinearLayout): View?

    companion object {
        /**
         * Null: the app has no reminders module.
         */
        fun getInstance(): RemindersProfileMenuViewProvider? = null
    }
}
