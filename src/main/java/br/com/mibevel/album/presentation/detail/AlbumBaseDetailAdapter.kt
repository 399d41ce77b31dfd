/*
 * Pages album photos in a view pager. Each page inflates a zoomable image with a loading
 * indicator, and Glide loads the photo URL into a target built by createTarget. Photos only
 * accumulate through addPhotos, which appends them and refreshes the pager. Pending targets stay
 * in targets until their load succeeds or fails, and a confirmed single tap on any page image asks
 * the listener to toggle screen mode.
 */
package br.com.mibevel.album.presentation.detail

import android.graphics.drawable.Drawable
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import br.com.mibevel.album.R
import br.com.mibevel.album.model.AlbumPhoto
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.widget.TouchImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition

class AlbumBaseDetailAdapter(private val listener: Listener) : PagerAdapter() {

    /**
     * Holds Glide targets whose load has not finished: each target adds itself when created and
     * removes itself on success or failure.
     */
    internal val targets: MutableList<Target<Drawable>> = ArrayList()
    /**
     * Backs the pages, with page index equal to list index, and only grows through addPhotos.
     */
    private var _count: MutableList<AlbumPhoto> = ArrayList()
    val photos
        get() = _count

    /**
     * One listener is shared by every page image. Only the confirmed single tap does any work, and
     * GestureDetector does not confirm a single tap that is followed by a double tap, so a double
     * tap does not toggle screen mode.
     */
    private val doubleTapListener = object : GestureDetector.OnDoubleTapListener {

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            listener.toggleScreenMode()
            return false
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            return false
        }

        override fun onDoubleTapEvent(e: MotionEvent): Boolean {
            return false
        }
    }

    /**
     * instantiateItem returns the page view itself as its key, so a view matches its key only when
     * they are the same object.
     */
    override fun isViewFromObject(view: View, ob: Any): Boolean = view == ob

    override fun getCount(): Int = _count.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val item =
                LayoutInflater.from(container.context)
                        .inflate(R.layout.adapter_album_base_detail, container, false)
        val targetTouch = item.findViewById<TouchImageView>(R.id.album_base_detail_item_image)
        val loading = item.findViewById<View>(R.id.album_base_detail_item_loading)

        // If the position is beyond the list, no target is created, so that page keeps showing its
        // loading indicator.
        if (position < _count.size)
            Glide.with(targetTouch)
                    .load(_count[position].url)
                    .into(createTarget(container, targetTouch, loading))

        targetTouch.setOnDoubleTapListener(doubleTapListener)
        container.addView(item)

        return item
    }

    /**
     * The key is the view returned by instantiateItem, so the cast holds for every item this
     * adapter creates.
     */
    override fun destroyItem(container: ViewGroup, position: Int, item: Any) =
            container.removeView(item as View)

    /**
     * Appends without removing duplicates, and even an empty list still triggers a refresh.
     */
    fun addPhotos(photos: List<AlbumPhoto>) {
        this._count.addAll(photos)
        notifyDataSetChanged()
    }

    /**
     * Both outcomes hide the loading view and invalidate the container so the page redraws, then
     * drop the target from targets.
     */
    private fun createTarget(container: ViewGroup, image: ImageView, loading: View) =
            object : SimpleTarget<Drawable>() {
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    loading.gone()
                    container.invalidate()
                    targets.remove(this)
                }

                override fun onResourceReady(
                        resource: Drawable,
                        transition: Transition<in Drawable>?
                ) {
                    image.setImageDrawable(resource)
                    loading.gone()
                    container.invalidate()
                    targets.remove(this)
                }
            }
            .also { targets.add(it) }

    interface Listener {
        fun toggleScreenMode()
        fun loadMore()
    }
}
