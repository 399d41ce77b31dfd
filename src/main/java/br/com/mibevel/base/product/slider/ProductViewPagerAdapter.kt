/*
 * Feeds a ViewPager2 slider with one fragment per media entry: an image fragment for
 * MediaType.Image and a looping video fragment for MediaType.Video. When itsActivity is true, each
 * image page gets an ImageClickHandler holding the URLs of every image in the list, so a tap can
 * open the whole gallery.
 */
package br.com.mibevel.base.product.slider

import android.content.Context
import android.content.Intent

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

import br.com.mibevel.base.ImageDisplayActivity

import kotlinx.parcelize.Parcelize

class ProductViewPagerAdapter(fragmentActivity: FragmentActivity, private val pages: List<MediaType>, private val itsActivity: Boolean)
    : FragmentStateAdapter(fragmentActivity) {

    override fun getItemCount(): Int = pages.size

    /**
     * Because MediaType is sealed, this when is exhaustive. For example, pages [Video v, Image a,
     * Image b] gives position 0 a video fragment, and positions 1 and 2 image fragments whose
     * handler holds [a, b], with the video left out.
     */
    override fun createFragment(position: Int): Fragment = when (pages[position]) {
        is MediaType.Image -> {
            ProductImageViewPagerFragment.newInstance(
                ProductImageViewPagerFragment.Args(
                    imageUrl = pages[position].url,
                    clickHandler = if (itsActivity)
                        ImageClickHandler(pages.filterIsInstance<MediaType.Image>().map { it.url })
                    else null,
                )
            )
        }
        is MediaType.Video -> {
            ProductVideoViewPagerFragment.newInstance(pages[position].url)
        }
    }

    /**
     * Opens ImageDisplayActivity on the slider's images. It keeps only their URLs, so it is read
     * back from a saved state and holds no activity.
     */
    @Parcelize
    class ImageClickHandler(private val images: List<String>) : ProductImageViewPagerFragment.ClickHandler {
        override fun onClick(context: Context) {
            val intent = Intent(context, ImageDisplayActivity::class.java)
            // The URLs are passed under the "images" key as a String array, in slider order.
            intent.putExtra("images", images.toTypedArray())
            context.startActivity(intent)
        }
    }

    /**
     * The URL sits on the base class, so createFragment can read pages[position].url whatever the
     * subtype.
     */
    sealed class MediaType(val url: String) {
        class Video(url: String) : MediaType(url)
        class Image(url: String) : MediaType(url)
    }
}
