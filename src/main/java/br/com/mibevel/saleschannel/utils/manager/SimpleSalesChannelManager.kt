package br.com.mibevel.saleschannel.utils.manager

import android.content.Context
import android.content.Intent

/**
 * Opens the app through the sales channel the client chose, or through the choice of one.
 */
abstract class SimpleSalesChannelManager {
    abstract fun openSalesChannel(context: Context, intent: Intent)
    abstract fun hasSalesChannel(): Boolean
}
