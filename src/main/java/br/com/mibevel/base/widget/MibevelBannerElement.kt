/*
 * The class wraps an existing view. The constructor resizes it, shows the banner if one is given,
 * and sets a click listener. The listener reads the banner field at tap time, so a later setBanner
 * changes the redirect a tap sends. Images are loaded only when the view is an ImageView.
 */
package br.com.mibevel.base.widget

import android.content.Context
import android.view.View
import android.widget.ImageView
import br.com.mibevel.provider.model.Banner
import br.com.mibevel.provider.model.Redirect
import com.bumptech.glide.Glide

/**
 * One banner drawn in the given view at the given size (0 keeps the layout's); a tap hands the
 * banner's redirect to the listener.
 */
class MibevelBannerElement(
    private val context: Context,
    private val view: View,
    banner: Banner?,
    private val listener: Listener?,
    width: Int,
    height: Int
) {
    interface Listener {
        fun onBannerClick(redirect: Redirect?)
    }

    /**
     * This starts null and is set only by setBanner. The constructor parameter of the same name
     * reaches it through that call.
     */
    private var banner: Banner? = null

    init {
        setSize(width, height)
        banner?.let { setBanner(it) }
        view.setOnClickListener { listener?.onBannerClick(this.banner?.redirect) }
    }

    fun setSize(width: Int, height: Int) {
        // Nothing happens when the view has no layout params yet. Assigning them back makes the
        // view apply the new size.
        view.layoutParams?.let {
            if (width > 0) it.width = width
            if (height > 0) it.height = height
            view.layoutParams = it
        }
    }

    fun setBanner(banner: Banner) {
        this.banner = banner
        view.contentDescription = banner.title
        if (view is ImageView) {
            Glide.with(context).load(banner.image).into(view)
        }
    }
}
