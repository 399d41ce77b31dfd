/*
 * Inflates an alert layout into this LinearLayout and fills its text with a store configuration
 * value rendered as HTML.
 */
package br.com.mibevel.base.widget

import android.content.Context
import android.text.Html
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import br.com.mibevel.base.R
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.service.singleton.StoreConfig

class SlipBankAlert @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    init {

        val view = View.inflate(context, R.layout.container_checkout_address_alert_slip_bank, this)

        // The text is read once at construction, so a configuration value that changes later does
        // not update this view.
        view.findViewById<TextView>(R.id.container_checkout_address_slip_bank_text).text = Html.fromHtml(StoreConfig.getString(ConfigurationEnum.bankSlipLessTwoDaysInformer))
    }


}
