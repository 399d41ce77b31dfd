package br.com.mibevel.utils.ui.helper

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle

/**
 * Activity that can defer work, such as fragment transactions, until it is resumed.
 */
open class LifeCycleActivity : AppCompatActivity() {
    private val pendingActions = ArrayList<() -> Unit>()

    /**
     * Runs the action now when the activity is resumed, otherwise on its next onResume.
     */
    fun doWhenResumed(action: () -> Unit) {
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            action()
        } else {
            pendingActions.add(action)
        }
    }

    override fun onResume() {
        super.onResume()
        val actions = ArrayList(pendingActions)
        pendingActions.clear()
        actions.forEach { it() }
    }
}
