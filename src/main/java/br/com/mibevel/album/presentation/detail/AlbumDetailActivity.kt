package br.com.mibevel.album.presentation.detail

import android.os.Bundle
import br.com.mibevel.album.R

/**
 * An album (an event, a look book or one the store lists) page by page; its photo shares with the
 * album's name.
 */
class AlbumDetailActivity : AlbumBaseDetailActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        presenter = AlbumDetailPresenter(this)
        super.onCreate(savedInstanceState)
    }

    override fun shareButtonTitle(): String = getString(R.string.label_share)

    override fun shareButtonIcon(): Int = R.drawable.ic_share

    override fun shareText(): String = title.toString()
}
