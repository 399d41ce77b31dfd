/*
 * Shows a title above a horizontal row of banners. The adapter is built with this view as its
 * click listener, and each click is passed on to the listener given through setListener.
 * setListener has to be called before any banner is clicked, because listener is lateinit and
 * reading it unset throws. Both setters return this, so calls can be chained.
 */
package br.com.mibevel.base.widget

import android.content.Context
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.mibevel.base.R
import br.com.mibevel.base.adapter.AdapterBannerHorizontalCircle
import br.com.mibevel.provider.model.BannerList
import br.com.mibevel.provider.model.Redirect

class MibevelBannerHorizontalCircleList(context: Context) : FrameLayout(context), MibevelBannerElement.Listener {
	private lateinit var listener: MibevelBannerElement.Listener

	private val title: MibevelTitle by lazy { findViewById<MibevelTitle>(R.id.banner_horizontal_circle_list_title) }
	private val adapter: AdapterBannerHorizontalCircle by lazy { AdapterBannerHorizontalCircle(this) }

	init {
		inflate(context, R.layout.widget_banner_horizontal_circle_list, this)

		findViewById<RecyclerView>(R.id.banner_horizontal_circle_list_view).apply {
			layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
			// The qualified this is needed because inside apply the bare name adapter is the
			// RecyclerView's own property.
			adapter = this@MibevelBannerHorizontalCircleList.adapter
		}
	}

	fun setBanners(banners: BannerList): MibevelBannerHorizontalCircleList {
		title.setText(banners.title)
		// Only banners whose showHorizontalProductList() returns true reach the adapter.
		adapter.setBanners(banners.banners.filter { it.showHorizontalProductList() })
		return this
	}

	fun setListener(listener: MibevelBannerElement.Listener): MibevelBannerHorizontalCircleList {
		this.listener = listener
		return this
	}

	override fun onBannerClick(redirect: Redirect?) = listener.onBannerClick(redirect)
}
