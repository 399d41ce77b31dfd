/*
 * Every subclass passes through this constructor. It inflates widget_product_section into itself,
 * hides the separator when asked, sets the title, and exposes the text, button and list views.
 * Subclasses make the button or the list visible themselves. The list gets a vertical
 * LinearLayoutManager here, so a subclass only has to set an adapter.
 */
package br.com.mibevel.base.widget

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.base.R

/**
 * A section of the product screen: a separator, a title, and a text, a button or a list.
 */
open class MibevelProductSection(context: Context, title: CharSequence, hideSeparator: Boolean) : LinearLayout(context) {

    protected val text: TextView
    protected val button: Button
    protected val list: RecyclerView

    init {
        orientation = VERTICAL
        inflate(context, R.layout.widget_product_section, this)
        findViewById<View>(R.id.product_separator).visibility = if (hideSeparator) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.product_section_title).text = title
        text = findViewById(R.id.product_section_text)
        button = findViewById(R.id.product_section_button)
        list = findViewById(R.id.product_section_list)
        list.layoutManager = LinearLayoutManager(context)
    }
}
