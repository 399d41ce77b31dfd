package br.com.mibevel.utils.ui.fields.common

import android.widget.EditText
import br.com.mibevel.utils.ui.extensions.getLayoutHint
import br.com.mibevel.utils.ui.helper.Mask

/**
 * A field typed into a mask ('#' takes any character); it is complete when it fills the mask. An
 * empty mask leaves the text as typed.
 */
open class BaseTextMaskFieldHelper(field: EditText, hint: String?, private var mask: String) : BaseFieldHelper(field, hint) {
    constructor(field: EditText, mask: String) : this(field, field.getLayoutHint()?.toString(), mask)

    var errorDoesNotMatch = ""

    private var watcher = if (mask.isEmpty()) null else Mask.insert(field, mask)

    /** Types into another mask from now on; the text typed is written into it. */
    fun changeMask(mask: String) {
        watcher?.let { editText.removeTextChangedListener(it) }
        this.mask = mask
        watcher = if (mask.isEmpty()) null else Mask.insert(editText, mask)
        rawValue = rawValue
    }

    override var rawValue: String?
        get() = Mask.unmask(editText.text.toString())
        set(value) = editText.setText(if (mask.isEmpty()) value else Mask.apply(mask, value ?: ""))

    override val isComplete: Boolean
        get() = mask.isEmpty() || editText.text.length == mask.length

    override fun getValidateConditions(): Array<(CharSequence) -> Boolean> =
        super.getValidateConditions() + arrayOf<(CharSequence) -> Boolean>({ mask.isEmpty() || it.length == mask.length })

    override fun getValidateErrors(): Array<String> = super.getValidateErrors() + arrayOf(errorDoesNotMatch)
}
