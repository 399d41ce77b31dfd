package br.com.mibevel.base.product.slider

import android.content.Context
import android.content.Intent
import android.os.Parcel

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

import br.com.mibevel.base.ImageDisplayActivity

/**
 * Builds one page per media entry. When itsActivity is true, each image page opens
 * ImageDisplayActivity on click.
 */
class ProductViewPagerAdapter(fragmentActivity: FragmentActivity, private val pages: List<MediaType>, private val itsActivity: Boolean, private val context: Context)
    : FragmentStateAdapter(fragmentActivity) {

    override fun getItemCount(): Int = pages.size

    override fun createFragment(position: Int): Fragment = when (pages[position]) {
        is MediaType.Image -> {
            ProductImageViewPagerFragment.newInstance(
                ProductImageViewPagerFragment.Args(
                    imageUrl = pages[position].url,
                    clickHandler = if (itsActivity)
                        object : ProductImageViewPagerFragment.ClickHandler {
                            override fun onClick() {
                                val intent = Intent(context, ImageDisplayActivity::class.java)
                                // Only image URLs are passed to the activity, in slider order, so
                                // video pages are left out.
                                val images = pages.filterIsInstance<MediaType.Image>()
                                intent.putExtra("images", images.map { it.url }.toTypedArray())
                                context.startActivity(intent)
                            }

                            // The handler writes nothing to the parcel, so it carries no state.
                            override fun describeContents(): Int = 0

                            // Because of this, a handler read back from a parcel cannot restore
                            // the pages or the context.
                            override fun writeToParcel(dest: Parcel, flags: Int) = Unit
                        }
                    else null,
                )
            )
        }
        is MediaType.Video -> {
            ProductVideoViewPagerFragment.newInstance(pages[position].url)
        }
    }

    /**
     * The subtype decides which fragment a page gets, and url holds the media address for both
     * kinds.
     */
    sealed class MediaType(val url: String) {
        class Video(url: String) : MediaType(url)
        class Image(url: String) : MediaType(url)
    }
}
