/*
 * Shows an album's photos in a swipeable pager and asks a presenter for more as the user nears the
 * end of what is loaded. onCreate parses the album from a JSON intent extra and closes the screen
 * if that fails. It then has the presenter load the album by id, or restore its saved state. Each
 * batch arrives through addPhotoList, which picks an image adapter or a fragment adapter by
 * whether the photos carry HTML. Page selection drives both the page label and further loading,
 * while a flag toggles full-screen mode by hiding the toolbar and navigation.
 */
package br.com.mibevel.album.presentation.detail

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import br.com.mibevel.album.R
import br.com.mibevel.album.model.AlbumItem
import br.com.mibevel.album.model.AlbumPhoto
import br.com.mibevel.browser.presentation.browser.InAppBrowserFragment
import br.com.mibevel.cart.utils.CartProductActivityHelper
import br.com.mibevel.product.dialog.ChooseQuantitySkuDialog
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.invisible
import br.com.mibevel.utils.ui.extensions.setIcon
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.helper.ImageShareHelper
import com.google.gson.Gson

abstract class AlbumBaseDetailActivity : MibevelBaseActivity(), AlbumBaseDetailContract.View,
    AlbumBaseDetailAdapter.Listener, InAppBrowserFragment.HandleCustomUriListener {

    companion object {
        /**
         * Public so callers can put the album item, serialized as a JSON string, into the
         * launching intent.
         */
        const val EXTRA_ALBUM_ITEM = "ExtraAlbumItem"
        private const val EXTRA_ALBUM_PAGE_NUMBER = "ExtraAlbumPageNumber"
        private const val EXTRA_ALBUM_IS_FULL_SCREEN = "ExtraAlbumIsFullScreen"
    }

    private val pager: ViewPager by lazy { findViewById<ViewPager>(R.id.album_base_detail_pager) }
    /**
     * Two adapters exist: actualAdapter points to whichever one addPhotoList last filled, and the
     * pager switches to it only while the pager's own adapter is empty.
     */
    private val adapter: AlbumBaseDetailAdapter by lazy { AlbumBaseDetailAdapter(this) }
    private val fragmentAdapter: AlbumBaseDetailFragmentAdapter by lazy {
        AlbumBaseDetailFragmentAdapter(
            this,
            supportFragmentManager
        )
    }
    private var actualAdapter: PagerAdapter? = null
    private val navigation: View by lazy { findViewById<View>(R.id.album_base_detail_navigation) }
    private val pageNumber: TextView by lazy { findViewById<TextView>(R.id.album_base_detail_page) }
    private val nextButton: View by lazy { findViewById<View>(R.id.album_base_detail_right_button) }
    private val backButton: View by lazy { findViewById<View>(R.id.album_base_detail_left_button) }

    private var isFullScreen: Boolean = false
    /**
     * Total photo count reported by the presenter; paging stops once the active adapter holds this
     * many.
     */
    private var total: Int = 0

    /**
     * Number of pages before the end of the loaded photos at which the next batch is requested.
     */
    private val THRESHOLD = 5

    private val shareHelper: ImageShareHelper by lazy { ImageShareHelper(this) }

    /**
     * Subclasses must assign this before onCreate reaches presenter.init, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var presenter: AlbumBaseDetailContract.Presenter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_album_base_detail)
        setDisplayHomeAsUpEnabled(true)

        // A missing extra becomes an empty string, for which Gson returns null, and any parse
        // exception also becomes null, so both cases end in finish().
        val item = try {
            Gson().fromJson<AlbumItem>(
                intent.getStringExtra(EXTRA_ALBUM_ITEM) ?: "",
                AlbumItem::class.java
            )
        } catch (ignore: Exception) {
            null
        }

        if (item == null) {
            finish()
            return
        }

        // The image adapter is set first so the pager always has one; addPhotoList may later swap
        // it.
        pager.adapter = adapter

        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            // With 20 loaded, total 50 and THRESHOLD 5, selecting position 15 calls loadMore; with
            // 50 of 50 loaded nothing is requested. Before any batch arrives actualAdapter is
            // null, so its count differs from total and the bound falls back to 0, requesting on
            // any page.
            override fun onPageSelected(position: Int) {
                // Request the next page when nearing the end of the loaded photos
                if (actualAdapter?.count != total && position >= (actualAdapter?.count?.minus(THRESHOLD)
                        ?: 0)
                ) {
                    loadMore()
                }
                updatePageNumber(position)
            }
        })

        nextButton.setOnClickListener {
            // The arrow buttons move one page as a swipe would, so onPageSelected still runs and
            // updates the label and paging.
            pager.arrowScroll(View.FOCUS_RIGHT)
        }
        backButton.setOnClickListener {
            pager.arrowScroll(View.FOCUS_LEFT)
        }
        title = item.name

        // A fresh start loads the album by id; a recreated activity lets the presenter restore its
        // own data, then reapplies the saved page and screen mode.
        if (savedInstanceState == null) {
            presenter.init(item.id)
        } else {
            presenter.init(savedInstanceState)
            pager.currentItem = savedInstanceState.getInt(EXTRA_ALBUM_PAGE_NUMBER, 0)
            // Stored inverted so that toggleScreenMode restores the saved mode
            isFullScreen = !savedInstanceState.getBoolean(EXTRA_ALBUM_IS_FULL_SCREEN, false)
            toggleScreenMode()
        }
    }

    open fun hasShareButton(): Boolean {
        return true
    }

    protected abstract fun shareButtonTitle(): String

    @DrawableRes
    protected abstract fun shareButtonIcon(): Int

    protected abstract fun shareText(): String

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // When a subclass turns sharing off no item is added, but true is still returned so the
        // menu is shown.
        if (hasShareButton()) {
            val menuShare = menu?.add(shareButtonTitle())
            menuShare?.setIcon(this, shareButtonIcon())
            menuShare?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            menuShare?.setOnMenuItemClickListener {
                onShareClick()
                true
            }
        }

        return true
    }

    private fun onShareClick() {
        shareHelper.shareText = shareText()
        // Sharing reads from the image adapter, so it does nothing when that adapter holds no photo
        // at this page, and relies on the current photo having a url.
        val photo = adapter.photos.getOrNull(pager.currentItem) ?: return
        val url = photo.url!!
        shareHelper.share(url)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The share helper gets the first chance to consume a result; any request code it does not
        // handle goes to the base class.
        if (shareHelper.onActivityResult(requestCode)) {
            return
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The presenter writes its state into the same bundle that
        // presenter.init(savedInstanceState) reads in onCreate.
        presenter.saveState(outState)
        outState.putInt(EXTRA_ALBUM_PAGE_NUMBER, pager.currentItem)
        outState.putBoolean(EXTRA_ALBUM_IS_FULL_SCREEN, isFullScreen)
        super.onSaveInstanceState(outState)
    }

    override fun onInitError() {
        finish()
    }

    override fun addPhotoList(photos: List<AlbumPhoto>, total: Int) {
        // The first photo decides the adapter for the whole batch: no HTML means plain images,
        // otherwise fragments.
        if (photos[0].html == null) {
            actualAdapter = adapter
            adapter.addPhotos(photos)
        } else {
            actualAdapter = fragmentAdapter
            fragmentAdapter.addAlbumPhotos(photos)
        }
        // The pager starts on the image adapter. If the first batch carries HTML, that adapter is
        // still empty (count 0), so the pager switches to the fragment adapter. Later batches find
        // a non-empty adapter and keep it.
        if (pager.adapter!!.count <= 0) {
            pager.adapter = actualAdapter
        }
        this.total = total
        updatePageNumber()
    }

    override fun notifyPhotoUpdate() {
        // Only the adapter chosen by the last batch is refreshed.
        actualAdapter?.notifyDataSetChanged()
    }

    override fun loadMore() {
        presenter.loadMore()
    }

    override fun toggleScreenMode() {
        if (isFullScreen) {
            stopFullScreenMode()
        } else {
            startFullScreenMode()
        }
    }

    private fun startFullScreenMode() {
        isFullScreen = true
        // The opposite flag is cleared first so only one of the two window flags is set at a time;
        // stopFullScreenMode mirrors this.
        window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        toolbar.gone()
        navigation.gone()
    }

    private fun stopFullScreenMode() {
        isFullScreen = false
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
        toolbar.visible()
        navigation.visible()
    }

    /**
     * Position is zero-based: with 20 pages loaded, position 0 shows "1", hides back and shows
     * next; position 19 shows "20" and hides next until more photos arrive.
     */
    private fun updatePageNumber(position: Int = pager.currentItem) {
        pageNumber.text = (position + 1).toString()
        if (position == 0) {
            backButton.invisible()
        } else {
            backButton.visible()
        }
        if (position + 1 < (actualAdapter?.count ?: 0)) {
            nextButton.visible()
        } else {
            nextButton.invisible()
        }
    }

    /**
     * The dialog adds the chosen SKU and quantity to the cart through the cart helper.
     */
    override fun showProductDialog(product: Product) {
        val dialog = ChooseQuantitySkuDialog.create(this, null, product, ChooseQuantitySkuDialog.Type.CART)
        dialog.listener = object : ChooseQuantitySkuDialog.Listener {
            override fun onSelected(product: Product, sku: Sku, quantity: Int) {
                val cartHelper = CartProductActivityHelper(this@AlbumBaseDetailActivity)
                cartHelper.addProduct(product, sku, quantity, object :
                    ServiceObserver<Cart>(Cart::class.java) {
                    // Only a successful add closes the dialog; on error it stays open and the
                    // error is shown.
                    override fun onSuccess(result: Cart) {

                        dialog.dismiss()
                    }

                    override fun onError(error: MibevelError) {
                        showError(error)
                    }
                })
            }

        }
        dialog.show()

    }

    override fun handleCustomUri(customUri: Uri) {
        // Braces are stripped from the id; an empty id skips the search and the loading dialog.
        val productId = customUri.getQueryParameter("id")?.replace("{", "")?.replace("}", "") ?: ""
        if (productId.isNotEmpty()) {
            // The search is started before the loading dialog is shown.
            presenter.searchProductById(productId)
            showLoadingDialog()
        }
    }

}
