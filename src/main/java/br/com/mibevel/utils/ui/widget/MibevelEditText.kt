package br.com.mibevel.utils.ui.widget

import android.content.Context
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import br.com.mibevel.utils.ui.R
import com.google.android.material.textfield.TextInputEditText

/**
 * Text field that can mark its value as confirmed with a check at its end.
 */
class MibevelEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.editTextStyle
) : TextInputEditText(context, attrs, defStyleAttr) {

    /**
     * Shows the success check (and clears the error) or removes the check.
     */
    fun setSuccess(success: Boolean) {
        val check = if (success) {
            ContextCompat.getDrawable(context, R.drawable.ic_check)?.mutate()?.apply {
                setTint(ContextCompat.getColor(context, R.color.success_dialog))
            }
        } else null
        if (success) error = null
        val drawables = compoundDrawablesRelative
        setCompoundDrawablesRelativeWithIntrinsicBounds(drawables[0], drawables[1], check, drawables[3])
    }
}
