/*
 * Shows one product image in the slider, using an Args parcel (URL plus optional click handler)
 * that newInstance stores in the fragment arguments. onCreate unpacks Args. onViewCreated binds
 * the views and picks a display path. With a click handler, the image loads at original size and
 * taps go to the handler. Without one, it loads fit-centered and the zoom view is reset. Both
 * paths hide the progress bar when Glide finishes, whether it succeeds or fails.
 */
package br.com.mibevel.base.product.slider

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.fragment.app.Fragment

import br.com.mibevel.base.R
import br.com.mibevel.base.product.ProductImageHelper
import br.com.mibevel.base.product.SizeImage
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.widget.TouchImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

import kotlinx.parcelize.Parceler
import kotlinx.parcelize.Parcelize

class ProductImageViewPagerFragment : Fragment() {

    private var touchImageView: TouchImageView? = null
    private var imageView: ImageView? = null
    private var loading: ProgressBar? = null
    /**
     * Set only in onCreate from the arguments. It stays null when no Args were stored, and then
     * onViewCreated takes the showImageView path and Glide receives a null model.
     */
    private var params: Args? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        bundle?.let { bundleValue ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bundleValue.getParcelable(ARGS_KEY, Args::class.java)
            } else {
                bundleValue.getParcelable<Args>(ARGS_KEY)
            }?.let { params ->
                this.params = params
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_product_image_view_pager, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        imageView = view.findViewById(R.id.image_view)
        touchImageView = view.findViewById(R.id.touch_image_view)
        loading = view.findViewById(R.id.progress)

        // The click handler decides the mode, so a fragment built without a handler never gets a
        // click listener.
        if (params?.clickHandler != null) {
            showTouchImageView()
        } else {
            showImageView()
        }
    }

    private fun showTouchImageView() {
        // When the helper returns no size, the image falls back to FIT_CENTER scaling; otherwise
        // the scale type set by the layout is kept.
        val size = ProductImageHelper.getSize(3)
        imageView?.visible()
        if (size == null) {
            imageView?.scaleType = ImageView.ScaleType.FIT_CENTER
        }

        imageView?.let {
            // Glide.with(this) ties the request to this fragment's lifecycle, so the load is
            // paused or cleared together with the fragment.
            Glide.with(this)
                .load(params?.imageUrl)
                .listener(object : RequestListener<Drawable?> {
                    override fun onLoadFailed(
                        e: GlideException?, model: Any?, target: Target<Drawable?>,
                        isFirstResource: Boolean,
                    ): Boolean {
                        // Hiding the spinner on failure as well as on success keeps it from
                        // spinning forever on a URL that cannot load.
                        loading?.gone()
                        Log.e("Glidea", "Erro no carregamento da imagem", e)
                        return false // Retorne false para permitir que o Glide handle o erro
                    }

                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: Target<Drawable?>?,
                        dataSource: DataSource,
                        isFirstResource: Boolean,
                    ): Boolean {
                        loading?.gone()
                        return false // Retorne false para permitir que o Glide continue o processamento
                    }
                })
                .apply(RequestOptions.placeholderOf(R.color.transparent))
                .override(Target.SIZE_ORIGINAL)
                .into(it)
        }

        // Each tap passes the view's context, so the handler can start an activity from whichever
        // host holds this fragment.
        imageView?.setOnClickListener {
            params?.clickHandler?.onClick(it.context)
        }

    }

    private fun showImageView() {
        imageView?.visible()
        // Resets any zoom left on the touch view to the unscaled level.
        touchImageView?.setZoom(1.0f)
        // adjustViewBounds together with fitCenter lets the ImageView resize to match the image's
        // aspect ratio.
        imageView?.adjustViewBounds = true
        imageView?.let {
            Glide.with(this)
                .load(params?.imageUrl)
                .listener(object : RequestListener<Drawable?> {
                    override fun onLoadFailed(
                        e: GlideException?, model: Any?, target: Target<Drawable?>,
                        isFirstResource: Boolean,
                    ): Boolean {
                        loading!!.gone()
                        return false // Retorne false para permitir que o Glide handle o erro
                    }

                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: Target<Drawable?>?,
                        dataSource: DataSource,
                        isFirstResource: Boolean,
                    ): Boolean {
                        loading!!.gone()
                        return false // Retorne false para permitir que o Glide continue o processamento
                    }
                })
                .fitCenter()
                .apply(RequestOptions.placeholderOf(R.color.transparent))
                .into(it)
        }
    }

    @Parcelize
    data class Args(val imageUrl: String, val clickHandler: ClickHandler? = null): Parcelable {
        /**
         * This custom Parceler replaces the generated one. write and create must keep the same
         * field order, URL then handler, or the reads fall out of step with the writes.
         */
        companion object : Parceler<Args> {
            override fun Args.write(parcel: Parcel, flags: Int) {
                parcel.writeString(imageUrl)
                // The handler is written as a nested Parcelable, which may be null. It is read
                // back with ClickHandler's class loader so that its concrete class can be found.
                parcel.writeParcelable(clickHandler, flags)
            }

            // A missing URL is read back as an empty string
            override fun create(parcel: Parcel): Args = Args(
                parcel.readString() ?: "",
                parcel.readParcelable(ClickHandler::class.java.classLoader)
            )
        }
    }

    /**
     * Extends Parcelable so it can travel inside Args through the fragment's argument bundle and
     * survive a state restore.
     */
    interface ClickHandler: Parcelable {
        fun onClick(context: Context)
    }

    companion object {
        private const val ARGS_KEY = "args"

        /**
         * Keeping Args in arguments, rather than in a constructor, lets the framework recreate the
         * fragment with the same data.
         */
        fun newInstance(args: Args): ProductImageViewPagerFragment {
            val fragment = ProductImageViewPagerFragment()
            val bundleArgs = Bundle().apply {
                putParcelable(ARGS_KEY, args)
            }
            fragment.arguments = bundleArgs
            return fragment
        }
    }
}
