/*
 * Each assignment to discount rewrites the text, and the value is shown as given: 15 reads "-15%",
 * while -15 reads "--15%".
 */
package br.com.mibevel.base.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * The discount of a price, as "-15%".
 */
class MibevelDiscountLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    var discount: Int = 0
        set(value) {
            field = value
            text = "-$value%"
        }
}
