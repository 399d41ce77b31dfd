/*
 * After each text change, calls onTextEmpty or onTextPresent depending on whether the text is
 * empty. The other two callbacks do nothing.
 */
package br.com.mibevel.utils.ui.text

import android.text.Editable
import android.text.TextWatcher

class TextEmptyWatcher(val onTextEmpty: () -> Unit, val onTextPresent: () -> Unit) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(s: Editable?) {
        when {
            // A null Editable becomes the string "null", so it counts as present.
            s.toString().isEmpty() -> onTextEmpty()
            s.toString().isNotEmpty() -> onTextPresent()
        }
    }
}
