/*
 * Shows a warning dialog before an action on products sold in the store's shops only, using the
 * store's configured title and message when present and built-in strings otherwise.
 */
package br.com.mibevel.base.dialog

import android.content.Context
import br.com.mibevel.base.R
import br.com.mibevel.base.dialog.model.ConfigRetailStoreDialog
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.dialog.MibevelDialog
import com.google.gson.Gson

/**
 * Warns that the product is sold in the store's shops only; going on runs the action.
 */
object ProductRetailStoreOnlyDialog {

    fun showRetailStoreOnlyAlert(context: Context, onContinue: () -> Unit) {
        // A missing configuration, or a missing field in it, falls back field by field to the
        // string resources, so a configuration with only a title keeps the default message.
        val config = StoreConfig.getJson(ConfigurationEnum.configRetailStoreAlert)?.let { Gson().fromJson(it, ConfigRetailStoreDialog::class.java) }
        val dialog = MibevelDialog(context, MibevelDialog.Type.WARNING)
        dialog.setTitle(config?.title ?: context.getString(R.string.label_product_retail_store_only))
        dialog.setDescription(config?.message ?: context.getString(R.string.label_product_retail_store_only_message))
        dialog.setOkText(android.R.string.ok)
        dialog.setCancelText(R.string.label_cancel)
        // The action runs only after OK; cancel just closes the dialog.
        dialog.setOnOkClickListener {
            dialog.dismiss()
            onContinue()
        }
        dialog.setOnCancelClickListener { dialog.dismiss() }
        dialog.show()
    }
}
