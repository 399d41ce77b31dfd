/*
 * Shows an entry screen for choosing a sales channel, or skips it when the choice is already
 * settled. On creation it asks for coarse and fine location permission, then reads the channel
 * list from StoreConfig. With no channels it closes; with exactly one it passes that channel to
 * SalesChannelListActivity.onSelectSalesChannel. With several it fills the texts, button and image
 * from a JSON SalesChannelConfig, and the button opens SalesChannelListActivity for a result,
 * which onActivityResult uses to decide whether to close.
 */
package br.com.mibevel.base

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.SalesChannelConfig
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.helper.PermissionHelperOld
import br.com.mibevel.utils.ui.widget.MibevelButton
import br.com.mibevel.utils.ui.widget.MibevelTextView

import com.bumptech.glide.Glide
import com.google.gson.Gson

class SalesChannelStartActivity : MibevelBaseActivity() {

  /**
   * Request code for the location request; onRequestPermissionsResult only forwards to super, so
   * the outcome changes nothing here.
   */
  private val PERMISSIONS_ID = 234

  companion object {
    /**
     * Request code for the single-channel selection; onActivityResult finishes on it whatever the
     * result code.
     */
    const val CLOSE_ANYWAY = 8793
    const val SELECTED_CHANNEL_RESULT = 64000
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    PermissionHelperOld.checkAndRequestMultiplePermission(this,
        PERMISSIONS_ID,
        mutableListOf(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
        ))

    val salesChannelList = StoreConfig.getConfigurationSalesChannels(ConfigurationEnum.SalesChannelType)
    // A null wrapper, null list or empty list all finish at once; the elvis true covers the null
    // wrapper.
    if (salesChannelList?.salesChannels?.isNullOrEmpty() ?: true) {
      finish()
      return
    }

    // A single channel is selected right away, without showing this screen
    val size = salesChannelList?.salesChannels?.size ?: 0
    if (size == 1) {
      // Size is 1 here, so get(0) has an element; a false return keeps this activity open with no
      // layout set.
      if (SalesChannelListActivity.onSelectSalesChannel(this, salesChannelList?.salesChannels?.get(0)!!, CLOSE_ANYWAY)) {
        finish()
      }
      return
    }

    setContentView(R.layout.activity_sales_channel_start)

    val gson = Gson()
    // Without stored JSON the config is null, so title and descriptions stay empty while subtitle
    // and button fall back to string resources.
    val salesChannelConfig = StoreConfig.getJson(ConfigurationEnum.SalesChannelConfig)?.let { gson.fromJson<SalesChannelConfig>(it, SalesChannelConfig::class.java) }

    findViewById<TextView>(R.id.sales_channel_title).text = salesChannelConfig?.title
    findViewById<MibevelTextView>(R.id.sales_channel_subtitle).text = salesChannelConfig?.subtitle ?: getString(R.string.app_name)
    findViewById<TextView>(R.id.sales_channel_description).text = salesChannelConfig?.description
    findViewById<TextView>(R.id.sales_channel_short_description).text = salesChannelConfig?.shortDescription ?: null
    findViewById<MibevelButton>(R.id.sales_channel_button).text =  salesChannelConfig?.button ?: getString(R.string.label_enter)
    // Empty or missing descriptions hide their views rather than leaving blank space.
    if (salesChannelConfig?.description.isNullOrEmpty()) findViewById<TextView>(R.id.sales_channel_description).gone()
    if (salesChannelConfig?.shortDescription.isNullOrEmpty()) findViewById<TextView>(R.id.sales_channel_short_description).gone()
    salesChannelConfig?.image?.also {
      // Loads only a non-empty image value; Glide is bound to the image view.
      if (it.isNotEmpty()) Glide.with(findViewById<View>(R.id.sales_channel_image)).load(it).into(findViewById<ImageView>(R.id.sales_channel_image))
    }

    findViewById<MibevelButton>(R.id.sales_channel_button).setOnClickListener { startActivityForResult(Intent(this, SalesChannelListActivity::class.java), SELECTED_CHANNEL_RESULT) }
  }

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    when (requestCode) {
      CLOSE_ANYWAY -> {
        finish()
      }
      // A cancelled list keeps this screen open so the user can choose again.
      SELECTED_CHANNEL_RESULT -> {
        if (resultCode == Activity.RESULT_OK) {
          finish()
        }
      }
      else -> {
        super.onActivityResult(requestCode, resultCode, data)
      }
    }
  }
}
