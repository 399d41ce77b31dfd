/*
 * Builds the intent that opens the album detail screen for a redirect, with the album passed as a
 * JSON extra.
 */
package br.com.mibevel.album.controller

import android.content.Context
import android.content.Intent
import br.com.mibevel.album.model.AlbumItem
import br.com.mibevel.album.presentation.detail.AlbumBaseDetailActivity
import br.com.mibevel.album.presentation.detail.AlbumDetailActivity
import br.com.mibevel.provider.model.Redirect
import br.com.mibevel.redirect.utils.RedirectSimpleController
import br.com.mibevel.utils.ui.extensions.putJsonExtra

/**
 * Opens the album a redirect names (its Id and Title), or the AlbumItem it is given.
 */
open class AlbumController : RedirectSimpleController() {
	override fun createRedirectIntent(context: Context, param: Any?): Intent {
		// A Redirect without an id becomes album 0. Any other parameter type gives a null item,
		// which is still passed on as the extra.
		val item = when (param) {
			is AlbumItem -> param
			is Redirect -> AlbumItem(param.id ?: 0, param.title)
			else -> null
		}
		return Intent(context, AlbumDetailActivity::class.java).putJsonExtra(AlbumBaseDetailActivity.EXTRA_ALBUM_ITEM, item)
	}
}
