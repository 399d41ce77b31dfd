/*
 * Builds the window and wires the select button in the constructor, then onCreate inflates one row
 * per option through the subclass's creator and gives each row a click that calls select. select
 * keeps selected and the rows' checked states in step. The button reports to the listener only
 * when selected is an index of options, so with the default -1 it just closes. holders stays empty
 * until onCreate runs, so rows exist only once the dialog is created.
 */
package br.com.mibevel.utils.ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import br.com.mibevel.utils.ui.R

/**
 * Single-choice dialog: a title, one row per option (drawn by the subclass's Holder) and a select
 * button that hands the chosen option to the listener and closes the dialog.
 */
abstract class MibevelSelectionDialogV2<T>(
    context: Context,
    private val options: List<T>,
    private var selected: Int = -1
) : Dialog(context) {

    interface Listener<T> {
        fun onOptionSelected(position: Int, option: T)
    }

    abstract class Holder<T>(val view: View) {
        val option: TextView = view.findViewById(R.id.mibevel_selection_option)

        abstract fun setOption(item: T)
    }

    var listener: Listener<T>? = null
    val selectButton: TextView
    private val title: TextView
    private val list: LinearLayout
    private val holders = ArrayList<Holder<T>>()

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_mibevel_selection)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        title = findViewById(R.id.mibevel_selection_title)
        list = findViewById(R.id.mibevel_selection_list)
        selectButton = findViewById(R.id.mibevel_selection_button)
        selectButton.setOnClickListener {
            // With selected at -1 or out of range, no callback is made but the dialog still
            // closes.
            if (selected in options.indices) listener?.onOptionSelected(selected, options[selected])
            dismiss()
        }
    }

    /**
     * Called once per option in onCreate with a freshly inflated row that is not yet attached to
     * list, before setOption.
     */
    abstract fun creator(view: View): Holder<T>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val inflater = LayoutInflater.from(context)
        options.forEachIndexed { position, item ->
            val holder = creator(inflater.inflate(R.layout.dialog_mibevel_selection_item, list, false))
            holder.setOption(item)
            holder.view.setOnClickListener { select(position) }
            holders.add(holder)
            list.addView(holder.view)
        }
        // Applies the constructor's preselection; with -1 no index equals it, so every row is
        // unchecked.
        select(selected)
    }

    override fun setTitle(title: CharSequence?) {
        super.setTitle(title)
        this.title.text = title
        // A null or empty title removes the title view from the layout.
        this.title.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    private fun select(position: Int) {
        selected = position
        // E.g. position 2 of 4 rows: row 2 is checked and rows 0, 1 and 3 unchecked; rows whose
        // option view is no CompoundButton are skipped.
        holders.forEachIndexed { index, holder ->
            (holder.option as? CompoundButton)?.isChecked = index == position
        }
    }
}
