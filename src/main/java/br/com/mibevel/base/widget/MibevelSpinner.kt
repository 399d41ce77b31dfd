package br.com.mibevel.base.widget

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.widget.ArrayAdapter
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatAutoCompleteTextView

/**
 * A choice among a list, shown as a field that opens the list when tapped; text is the chosen
 * item.
 */
class MibevelSpinner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatAutoCompleteTextView(context, attrs) {

    init {
        inputType = InputType.TYPE_NULL
        setOnClickListener { showDropDown() }
    }

    fun setList(list: List<String?>) {
        setAdapter(ArrayAdapter(context, android.R.layout.simple_list_item_1, list))
    }

    /**
     * False, with the message as the field's error, while nothing is chosen.
     */
    fun validate(@StringRes errorMessage: Int): Boolean {
        error = if (text.isEmpty()) context.getString(errorMessage) else null
        return text.isNotEmpty()
    }
}
