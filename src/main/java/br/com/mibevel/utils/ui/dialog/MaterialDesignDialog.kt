package br.com.mibevel.utils.ui.dialog

import android.os.Bundle
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import br.com.mibevel.utils.ui.R

/**
 * Base of the app's Material dialogs: a titleless card in a rounded white window that takes the
 * screen's width. Subclasses give the content in onCreateView.
 */
abstract class MaterialDesignDialog : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.MibevelMaterialDialog)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
