/*
 * Registers a listener on the view that runs the given action each time its layout changes, with
 * no removal.
 */
package br.com.mibevel.brandspage.libs

import android.view.View

inline fun View.doOnEachNextLayout(crossinline action: (view: View) -> Unit) {
    addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
        override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
            // Only the view is passed on, and the bound coordinates are ignored.
            action(view)
        }
    })
}
