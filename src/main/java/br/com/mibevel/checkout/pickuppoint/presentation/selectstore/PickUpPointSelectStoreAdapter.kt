/*
 * Displays the spinner entries for the store picker, where entry 0 is always the prompt. The
 * prompt is drawn in gray, and every real option uses the color of the current store theme, read
 * from the StoreTheme singleton.
 */
package br.com.mibevel.checkout.pickuppoint.presentation.selectstore

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.core.content.ContextCompat
import br.com.mibevel.checkout.pickuppoint.R
import br.com.mibevel.provider.model.MibevelTheme
import br.com.mibevel.service.singleton.StoreTheme

class PickUpPointSelectStoreAdapter(context: Context, strings: List<String>) : ArrayAdapter<String>(context, R.layout.adapter_highlight_single_line, strings) {

    /**
     * Inflates a new single-line TextView row on each call rather than reusing convertView.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup) =
            LayoutInflater.from(context).inflate(R.layout.adapter_highlight_single_line, parent, false).apply {
                val textView = this as TextView

                // Position 0 is the prompt added by the activity, so it stays gray while other
                // rows take the theme color.
                if (position == 0) textView.setTextColor(ContextCompat.getColor(context, R.color.gray))
                else textView.setTextColor(mibevelTheme.mibevelColor.getFormattedColor())

                textView.text = getItem(position)
            }

    private val textColor: Int
        get() = mibevelTheme.mibevelColor.getFormattedColor()

    private val mibevelTheme: MibevelTheme
        get() = StoreTheme.getInstance().mibevelTheme

}
