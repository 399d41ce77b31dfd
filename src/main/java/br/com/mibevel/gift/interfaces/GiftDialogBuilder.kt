package br.com.mibevel.gift.interfaces

import android.content.Context
import br.com.mibevel.base.R
import br.com.mibevel.provider.model.Gift
import br.com.mibevel.utils.ui.dialog.MibevelDialog

/**
 * Tells the client of the gifts the cart earned (by its coupon, or else), with the items each
 * offers; onClose runs once the dialog is gone.
 */
object GiftDialogBuilder {

    fun open(context: Context, gifts: List<Gift>, byCoupon: Boolean, onClose: () -> Unit) {
        MibevelDialog(context, MibevelDialog.Type.SUCCESS).apply {
            setTitle(if (byCoupon) R.string.gift_dialog_coupon_title else R.string.gift_dialog_title)
            setDescription(gifts.flatMap { it.availableItems.orEmpty() }.joinToString("\n") { it.name })
            setOnDismissListener { onClose() }
            show()
        }
    }
}
