/*
 * Sets the numeric keyboard on a field after its superclass has installed the mask.
 */
package br.com.mibevel.utils.ui.fields.common

import android.text.InputType
import android.widget.EditText
import br.com.mibevel.utils.ui.extensions.getLayoutHint

/**
 * A mask field typed with the numeric keyboard.
 */
open class BaseNumericMaskFieldHelper(field: EditText, hint: String?, mask: String) : BaseTextMaskFieldHelper(field, hint, mask) {
    constructor(field: EditText, mask: String) : this(field, field.getLayoutHint()?.toString(), mask)

    init {
        // TYPE_CLASS_NUMBER alone offers digits only, with no sign or decimal point.
        field.inputType = InputType.TYPE_CLASS_NUMBER
    }
}
