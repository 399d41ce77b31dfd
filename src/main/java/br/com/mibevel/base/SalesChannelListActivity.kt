package br.com.mibevel.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.cart.manager.CartManager
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.SalesChannel
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.saleschannel.utils.manager.SalesChannelHelper
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.widget.MibevelButton
import com.bumptech.glide.Glide

/**
 * Lists the store's sales channels (config SalesChannelType). Once one is chosen and home opened,
 * this screen closes with RESULT_OK.
 */
class SalesChannelListActivity : MibevelBaseActivity() {

    companion object {
        private const val HOME_REQUEST = 8794

        /**
         * Keeps [salesChannel] as the client's channel on an emptied cart and opens home for
         * [requestCode]. Home starts in a new task, so the caller gets that request's result (a
         * cancel) at once and closes on it. Returns true when no home is served and nothing was
         * opened: the caller then closes right away.
         */
        @JvmStatic
        fun onSelectSalesChannel(activity: Activity, salesChannel: SalesChannel, requestCode: Int): Boolean {
            SalesChannelHelper.setSalesChannel(salesChannel)
            CartManager.clearCart()
            if (!RedirectController.isEnabled(ModuleName.HOME)) return true
            RedirectController.redirect(activity, ModuleName.HOME, requestCode, activity.intent)
            return false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sales_channel_list)
        setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.title_sales_channel_list)

        val channels = StoreConfig.getConfigurationSalesChannels(ConfigurationEnum.SalesChannelType)?.salesChannels.orEmpty()
        val list = findViewById<RecyclerView>(R.id.sales_channel_list)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = Adapter(channels) { if (onSelectSalesChannel(this, it, HOME_REQUEST)) closeChosen() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == HOME_REQUEST) closeChosen() else super.onActivityResult(requestCode, resultCode, data)
    }

    private fun closeChosen() {
        setResult(RESULT_OK)
        finish()
    }

    private class Adapter(val channels: List<SalesChannel>, val onChoose: (SalesChannel) -> Unit) : RecyclerView.Adapter<Adapter.Holder>() {

        override fun getItemCount(): Int = channels.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
                Holder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_sales_channel, parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val channel = channels[position]
            holder.name.text = channel.name
            holder.address.text = channel.address
            holder.description.text = channel.description
            holder.address.visibility = if (channel.address.isNullOrEmpty()) View.GONE else View.VISIBLE
            holder.description.visibility = if (channel.description.isNullOrEmpty()) View.GONE else View.VISIBLE
            // A channel without an icon gets the view cleared (a null model), not a recycled icon.
            Glide.with(holder.icon).load(channel.icon).into(holder.icon)
            holder.button.text = if (channel.buttonName.isNullOrEmpty()) holder.button.context.getString(R.string.label_enter) else channel.buttonName
            holder.button.setOnClickListener { onChoose(channel) }
            holder.itemView.setOnClickListener { onChoose(channel) }
        }

        class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val icon: ImageView = view.findViewById(R.id.sales_channel_item_icon)
            val name: TextView = view.findViewById(R.id.sales_channel_item_name)
            val address: TextView = view.findViewById(R.id.sales_channel_item_address)
            val description: TextView = view.findViewById(R.id.sales_channel_item_description)
            val button: MibevelButton = view.findViewById(R.id.sales_channel_item_button)
        }
    }
}
