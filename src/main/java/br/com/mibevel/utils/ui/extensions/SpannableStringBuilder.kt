package br.com.mibevel.utils.ui.extensions

/**
 * A SpannableStringBuilder that can append a text with one span over it.
 */
class SpannableStringBuilder : android.text.SpannableStringBuilder() {

    fun append(text: CharSequence?, span: Any): SpannableStringBuilder {
        val value = text ?: ""
        val start = length
        append(value)
        setSpan(span, start, length, android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }
}
