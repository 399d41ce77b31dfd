/*
 * Pages album photos as in-app browser fragments. addAlbumPhotos turns each photo that has html
 * into an InAppBrowserFragment for that html and appends it, then refreshes the pager.
 * FragmentStatePagerAdapter then asks getItem for the fragment at each position below getCount.
 */
package br.com.mibevel.album.presentation.detail

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import br.com.mibevel.album.model.AlbumPhoto
import br.com.mibevel.browser.presentation.browser.InAppBrowserFragment

class AlbumBaseDetailFragmentAdapter(
        listener : AlbumBaseDetailAdapter.Listener,
        fragmentManager: FragmentManager
) : FragmentStatePagerAdapter(fragmentManager) {

    /**
     * The element type is nullable, but the html filter runs before mapping, so no added entry is
     * null. This keeps filterNotNull in getItem aligned with getCount.
     */
    private val inAppBrowserFragmentList = mutableListOf<InAppBrowserFragment?>()
    var listener : AlbumBaseDetailAdapter.Listener = listener

    override fun getItem(position: Int): InAppBrowserFragment {
        return inAppBrowserFragmentList.filterNotNull()[position]
    }

    override fun getCount() : Int = inAppBrowserFragmentList.size

    /**
     * Photos without html are skipped, so three photos with one lacking html add two pages.
     */
    fun addAlbumPhotos(albumPhotoList : List<AlbumPhoto>){

        inAppBrowserFragmentList.addAll(
                albumPhotoList
                        .asSequence()
                        .filter {
                            it.html != null
                        }
                        .map {
                            it.html?.let { htmlUrl ->
                                InAppBrowserFragment.newInstance(htmlUrl)
                            }
                        }
                        .toList()
        )
        notifyDataSetChanged()
    }
}
