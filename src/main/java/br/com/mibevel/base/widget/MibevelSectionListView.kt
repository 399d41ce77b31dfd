package br.com.mibevel.base.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ListView

/**
 * The list of a screen's sections (the cart's gifts, each with its items).
 */
class MibevelSectionListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ListView(context, attrs)
