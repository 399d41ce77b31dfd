package br.com.mibevel.base.product

import android.content.Context
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.viewpager2.widget.ViewPager2
import br.com.mibevel.base.R
import br.com.mibevel.base.interfaces.ProductScreenScroll
import br.com.mibevel.base.product.slider.ProductViewPagerAdapter
import br.com.mibevel.base.utils.FastGridProductImplement
import br.com.mibevel.base.utils.Methods
import br.com.mibevel.base.utils.ToolbarActivityHelper
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.product.dialog.ChooseQuantitySkuDialog
import br.com.mibevel.product.helper.ProductHelper
import br.com.mibevel.product.widget.MibevelProductVariation
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.Image
import br.com.mibevel.provider.model.OrderSpecification
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.ProductRatingResume
import br.com.mibevel.provider.model.Size
import br.com.mibevel.provider.model.Sku
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.widget.MibevelButton
import br.com.mibevel.utils.ui.widget.MibevelPageIndicator
import br.com.mibevel.utils.ui.widget.MutableQuantityButton
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.Gson
import com.iarcuschin.simpleratingbar.SimpleRatingBar
import java.util.Locale

/*
 * Product detail screen: buy buttons, image pager and its sizing,
 * rating display and the retail-store check.
 */
class ProductActivity : ToolbarActivityHelper(),
        MibevelProductVariation.Listener,
        ProductContract.View,
        ChooseQuantitySkuDialog.Listener,
        ProductScreenScroll {

    private val presenter: ProductContract.Presenter = ProductPresenterImpl(this)
    internal lateinit var buyQuantityButton: MutableQuantityButton
    private lateinit var productViewPagerAdapter: ProductViewPagerAdapter

    private var toolbarProduct: Toolbar? = null
    private lateinit var viewPager: ViewPager2
    private lateinit var buyButton: MibevelButton
    private lateinit var name: TextView
    private var sizeImageAppBar: Int = 0
    private lateinit var pageIndicator: MibevelPageIndicator

    private lateinit var product: Product
    private var isKitLook: Boolean = false
    private var kitItems: List<Product>? = null

    private lateinit var viewPagerContainer: RelativeLayout
    private lateinit var appBarLayout: AppBarLayout

    private var fastGridProductImplement: FastGridProductImplement = FastGridProductImplement()

    private lateinit var productRatingOverallContainer: RelativeLayout
    private var ratingBar: SimpleRatingBar? = null
    private lateinit var progressBarRatingOverall: ProgressBar
    private var numberAvaliation: TextView? = null

    override fun createScreen(produto: Product) {
        // The quantity stepper replaces the buy button only for a single SKU that is not a kit.
        // Every other product keeps the plain buy button.
        if (StoreConfig.getBoolean(ConfigurationEnum.shouldShowMutableQuantityButton) &&
                produto.skus != null &&
                produto.skus.size == 1 &&
                !produto.skus[0].isKit) {
            buyQuantityButton.visibility = View.VISIBLE
            buyButton.visibility = View.GONE
            buyQuantityButton.setOnQuantityChanged(object : MutableQuantityButton.OnQuantityChanged {
                override fun onQuantityChanged(quantity: Int) {
                    // Both callbacks refresh the stepper, so it is resynced to the cart whether
                    // the change succeeds or fails.
                    fastGridProductImplement.changeCartQuantity(produto, quantity, { updateBuyButtonQuantity() }, { updateBuyButtonQuantity() }, "productActivity")
                }
            })
            updateBuyButtonQuantity()
        } else {
            buyQuantityButton.visibility = View.GONE
            buyButton.visibility = View.VISIBLE
        }

        name.text = produto.name
        name.visibility = View.VISIBLE
        name.text = produto.name
        if (isRetailStoreOnly(product)) buyButton.isEnabled = true

        val params = name.layoutParams
        // The name view is 42dp taller than the measured height of the text.
        val margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42f, resources.displayMetrics)
        params.height = margin.toInt() + Methods.getTextViewHeight(this, produto.name, name.textSize)
        name.layoutParams = params

        // An available product shows the first SKU whose first seller has stock. If none has
        // stock, no SKU is shown here. An unavailable product shows its first SKU.
        if (produto.Availability) {
            for (i in 0 until produto.Skus.size) {
                if (produto.Skus[i].sellers[0].Quantity > 0) {
                    showSku(produto.Skus[i])
                    break
                }
            }
        } else {
            showSku(produto.skus[0])
        }

        updateProductReference(produto)

        // For a single available SKU this selection is immediately followed by the one on the next
        // statement, which uses ProductHelper.getSkuAvailable.
        if (produto.Availability && produto.skus != null && produto.skus.size == 1) {
            setSelectedSku(produto.skus[0])
        }

        setSelectedSku(ProductHelper.getSkuAvailable(produto))

        createViewPager(ProductHelper.getSkuAvailable(produto))
        addViews()

        fillFavorite()

        if (StoreConfig.getBoolean(ConfigurationEnum.shouldShowProductRatingOverall)) {
            presenter.getRatingsOverall(produto)
        } else {
            productRatingOverallContainer.visibility = View.GONE
        }
        updateBuyButtonState()
        ExternalApis.sendOpenProduct(produto, "related_product")

        // Kit-look mode follows only the first SKU of the product.
        product.let {
            isKitLook = it.skus.first().isKitLook
            setKitLookLayout()
        }
    }

    private fun createViewPager(sku: Sku) {
        val list = mutableListOf<ProductViewPagerAdapter.MediaType>()
        val product = product
        val appBarDetails = appBarLayout

        val firstSku = product.skus.firstOrNull()

        if (firstSku != null && !firstSku.videos.isNullOrEmpty()) {
            firstSku.videos!!.forEach { video ->
                list.add(ProductViewPagerAdapter.MediaType.Video(video))
            }
        }

        val alterSkuImage = StoreConfig.getString(ConfigurationEnum.alterSkuImage)

        // images taken from the specification whose name matches alterSkuImage
        var listImages: List<Image> = mutableListOf()
        if (alterSkuImage != null && product.OrderedSpecification != null) {
            for (orderedSpecification: OrderSpecification? in product.OrderedSpecification) {
                if (orderedSpecification != null) {
                    // The specification name is compared with the configured name ignoring case,
                    // using the default locale.
                    if (orderedSpecification.name.toLowerCase(Locale.getDefault()) == alterSkuImage.toLowerCase(Locale.getDefault())) {
                        if (orderedSpecification.value != null) {
                            listImages += Image(orderedSpecification.value)
                        }
                    }
                }
            }
        }

        when {
            // Images from the alterSkuImage specification take precedence over the SKU images.
            // Product images are used only when the SKU has none and no specification image
            // matched.
            sku.images.isNotEmpty() -> {
                when {
                    listImages.size > 0 && alterSkuImage != null -> listImages
                    else -> sku.images
                }
            }
            listImages.size > 0 && alterSkuImage != null -> listImages
            else -> product.Images
        }?.let { list1 ->
            list1.forEach {
                // Images labelled "Variation" are left out of the pager.
                if (it.Label != null && it.Label == "Variation") return@forEach
                val url = it.ImageUrl
                list.add(ProductViewPagerAdapter.MediaType.Image(url))
            }
        }

        // when videos are present the media list is shown in reverse order
        val mediaType = if (list.filterIsInstance<ProductViewPagerAdapter.MediaType.Video>().isNotEmpty()) list.reversed() else list

        productViewPagerAdapter = ProductViewPagerAdapter(this, mediaType, true, context)

        viewPager.adapter = productViewPagerAdapter
        // The image is only preloaded to learn its intrinsic size. Both listener methods return
        // false, so Glide still handles the result as usual. The pager is sized only once the load
        // succeeds, and a failed load is only logged. sku.images.first() throws when the SKU has
        // no images.
        if (ProductImageHelper.hasEnabled()) {
            Glide
                    .with(context)
                    .load(sku.images.first().ImageUrl)
                    .listener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                            Log.e("Product Image Dimension", e?.message.toString())
                            return false
                        }

                        override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                            setImageParams(resource.intrinsicHeight, resource.intrinsicWidth)
                            return false
                        }

                    })
                    .preload()
        } else {
            // height derived from the screen width and the configured image size
            setImageParams(getImageSize(), null)
        }

        // A page indicator is shown only when there is more than one page to swipe through.
        if (productViewPagerAdapter.itemCount > 1) {
            pageIndicator.setViewPager(viewPager)
            pageIndicator.visibility = View.VISIBLE
        } else {
            pageIndicator.visibility = View.GONE
        }

        // The app bar and toolbar are measured UNSPECIFIED here, so the heights read below are
        // their natural sizes rather than their laid-out sizes.
        appBarDetails.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        toolbarProduct?.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)

        val appBarConfigMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32f, resources.displayMetrics).toInt()
        val sizeImageViewPager = appBarDetails.measuredHeight
        // The space left for the image is the measured app bar height minus the toolbar height and
        // a 32dp margin. A missing toolbar counts as zero height.
        sizeImageAppBar = sizeImageViewPager - (toolbarProduct?.measuredHeight ?: 0) - appBarConfigMargin
    }

    private fun setImageParams(heightParam: Int, widthParam: Int?) {
        // When a width is given, heightParam is an intrinsic height and the result scales it to
        // the screen width, e.g. a 600x800 image on a 1080 px wide screen gives 1080 / 600 * 800 =
        // 1440. With a null width, heightParam is used as the final height in pixels.
        val height = widthParam?.let {
            (resources.displayMetrics.widthPixels.toDouble() / it * heightParam).toInt()
        } ?: heightParam
        viewPager.layoutParams = viewPager.layoutParams.apply {
            this.height = height
        }

        viewPagerContainer.layoutParams = viewPagerContainer.layoutParams.apply {
            this.height = height
        }
    }

    private fun getImageSize(): Int {
        val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val size = Point()
        display.getSize(size)
        val width = size.x

        var config = Size().apply {
            height = 400
            this.width = 300
        }

        val configuration = StoreConfig.getConfiguration(ConfigurationEnum.sizeImageProduct)
        if (configuration != null && !TextUtils.isEmpty(configuration.toString())) {
            // A non-empty sizeImageProduct configuration replaces the 400x300 default completely.
            config = Gson().fromJson(configuration.toString(), Size::class.java)
        }

        // Keeps the configured height:width ratio at the screen width, e.g. the 400x300 default on
        // a 1080 px screen gives 1080 * 400 / 300 = 1440. Integer division truncates, and a
        // configured width of zero throws.
        return (width * config.height) / config.width
    }

    /**
     * A null list leaves the current kit items and variations untouched.
     */
    override fun setKitProducts(products: List<Product>?) {
        products?.let {
            kitItems = it
            addVariations(false)
        }

    }

    override fun hideProgressBarRatingOverall() {
        progressBarRatingOverall.visibility = View.GONE
    }

    override fun showRatingBar(result: ProductRatingResume) {
        ratingBar?.let {
            it.visibility = View.VISIBLE
            it.rating = result.average.toFloat()
        }
        numberAvaliation?.let {
            it.visibility = View.VISIBLE
            it.text = it.resources.getString(R.string.product_ratings_resume, result.count)
        }
    }

    override fun activityFinish() {
        finish()
    }

    /**
     * True when either the available SKU's seller or the product itself is flagged retail-store
     * only. A null flag counts as false.
     */
    private fun isRetailStoreOnly(product: Product): Boolean {
        val skuAvailable = ProductHelper.getSkuAvailable(product)
        val retailStoreOnly = ProductHelper.getSellerAvailable(skuAvailable).retailStoreOnly
        return retailStoreOnly == true || product.isRetailOnlyStore == true
    }

    companion object
}
