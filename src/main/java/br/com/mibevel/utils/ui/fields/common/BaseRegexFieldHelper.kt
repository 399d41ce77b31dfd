/*
 * Sets up a text field whose validation adds a non-empty check and a whole-text regex match to the
 * inherited conditions. Each check is paired at the same index with its message.
 */
package br.com.mibevel.utils.ui.fields.common

import android.widget.EditText
import br.com.mibevel.utils.ui.extensions.getLayoutHint

open class BaseRegexFieldHelper(
    field: EditText, hint: String?,
    private val regex: Regex
) : BaseFieldHelper(field, hint) {
    constructor(field: EditText, regex: Regex): this(field, field.getLayoutHint()?.toString(), regex)

    /**
     * Shown when the regex check fails; stays empty until set.
     */
    var errorDoesNotMatch: String = ""

    /**
     * matches requires the entire text to fit the pattern, not just a part of it.
     */
    override fun getValidateConditions(): Array<(CharSequence) -> Boolean> {
        return super.getValidateConditions() +
                arrayOf<(CharSequence) -> Boolean>(
                    { it.isNotEmpty() },
                    { it matches regex }
                )
    }

    override fun getValidateErrors(): Array<String> {
        return super.getValidateErrors() +
                arrayOf(errorIsRequiredField, errorDoesNotMatch)
    }
}
