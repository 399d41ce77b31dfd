/*
 * Shows a single gift offer. The constructor inflates the gift layout and gives the container a
 * dashed background when the store configuration enables it, and setProductGift then fills in the
 * description and image.
 */
package br.com.mibevel.product.widget

import android.content.Context
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import br.com.mibevel.product.R
import br.com.mibevel.product.model.ProductGift
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.service.MibevelApplication
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.drawable.DashedBackgroundDrawable

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class MibevelProductGift(context: Context) : FrameLayout(context) {

    init {
        inflate(context, R.layout.widget_mibevel_product_gift, this)

        if (StoreConfig.getBoolean(ConfigurationEnum.showDashedStrokeInGift)){
            findViewById<LinearLayout>(R.id.product_gift_container).background = DashedBackgroundDrawable()
        }
    }

    fun setProductGift(productGift: ProductGift) {
        findViewById<TextView>(R.id.product_gift_description).text = productGift.description
        // Glide is bound to the application context here, so the load is not tied to the hosting
        // screen's lifecycle; the placeholder shows until the image arrives.
        Glide.with(MibevelApplication.getInstance())
            .load(productGift.image)
            .apply(RequestOptions().placeholder(R.drawable.placeholder))
            .into(findViewById<ImageView>(R.id.product_gift_image))
    }
}
