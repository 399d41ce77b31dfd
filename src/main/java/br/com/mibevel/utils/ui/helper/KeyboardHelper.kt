package br.com.mibevel.utils.ui.helper

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object KeyboardHelper {

    /**
     * Hides the soft keyboard from the window of the given view.
     */
    @JvmStatic
    fun hide(context: Context?, view: View?) {
        if (context == null || view == null) return
        val manager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        manager?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Focuses the view and opens the soft keyboard for it.
     */
    @JvmStatic
    fun show(context: Context?, view: View?) {
        if (context == null || view == null) return
        view.requestFocus()
        val manager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        manager?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }
}
