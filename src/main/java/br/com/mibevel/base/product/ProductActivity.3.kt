package br.com.mibevel.base.product

import android.app.Activity
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.LayerDrawable
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import br.com.mibevel.base.R
import br.com.mibevel.base.interfaces.ProductScreenScroll
import br.com.mibevel.base.utils.ToolbarActivityHelper
import br.com.mibevel.base.widget.AvailableProductWidget
import br.com.mibevel.cart.utils.CartProductActivityHelper
import br.com.mibevel.cart.utils.OpenProductHelper
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.product.dialog.ChooseQuantitySkuDialog
import br.com.mibevel.product.widget.MibevelProductVariation
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.ProductDetailViewOrders
import br.com.mibevel.provider.model.Redirect
import br.com.mibevel.provider.model.Sku
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.redirect.utils.RedirectEvaluator
import br.com.mibevel.service.singleton.MibevelConfig
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.service.singleton.StoreTheme
import com.google.gson.Gson

class ProductActivity : ToolbarActivityHelper(), MibevelProductVariation.Listener, ProductContract.View, ChooseQuantitySkuDialog.Listener, ProductScreenScroll {
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_home, menu)
        searchItem = menu.findItem(R.id.menu_item_search)

        val shouldShowSearchInNavBar = StoreConfig.getBoolean(ConfigurationEnum.shouldShowSearchInNavbar)
        if (!shouldShowSearchInNavBar) {
            searchItem.isVisible = false
        } else {
            // mutate() gives this item its own drawable, so the tint does not spread to other
            // users of the same icon.
            searchItem.icon = searchItem.icon?.mutate()
            searchItem.icon?.colorFilter = PorterDuffColorFilter(toolbarItensColor, PorterDuff.Mode.SRC_IN)
        }

        cartItem = menu.findItem(R.id.open_cart)

        // The first cart menu item created is stored globally and never replaced by later ones.
        if (MibevelConfig.getInstance().cartItem == null)
            MibevelConfig.getInstance().cartItem = cartItem

        cartItem.icon?.colorFilter = PorterDuffColorFilter(toolbarItensColor, PorterDuff.Mode.SRC_IN)

        // Tints toolbar ImageButtons such as the navigation arrow, which menu tinting does not
        // reach.
        toolbarProduct?.let { toolbar ->
            for (index in 0 until toolbar.childCount) {
                val child = toolbar.getChildAt(index)
                if (child is ImageButton)
                    child.setColorFilter(toolbarItensColor)
            }
        }

        helper.configureNavigationCartIcon(cartItem)

        return true
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            R.id.menu_item_search -> {
                RedirectController.redirect(this, ModuleName.SEARCH)
                true
            }
            R.id.open_cart -> {
                RedirectEvaluator.evaluate(this, Redirect(5))
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
    override fun onResume() {
        super.onResume()

        ExternalApis.sendScreen(this, getString(R.string.screen_name_product))
    }

    override fun onPause() {
        // Disposed before super.onPause; sendScreen in onResume starts tracking again on each
        // return.
        ExternalApis.dispose(this)

        super.onPause()
    }

    /**
     * Built during construction, before onCreate, with the activity passed as the context.
     */
    private var helper = CartProductActivityHelper(this, SystemUtil.isTablet(this))
    private var openProductHelper = OpenProductHelper(this)
    private var toolbarProduct: Toolbar? = null
    private lateinit var productContainer: LinearLayout
    private lateinit var product: Product
    private lateinit var selectedSku: Sku
    private var isExpanded: Boolean = false
    private lateinit var searchItem: MenuItem
    private lateinit var cartItem: MenuItem

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The open-product helper handles its own results first; if it consumes one, nothing else
        // runs.
        if (openProductHelper.onActivityResult(requestCode, resultCode, data)) return

        // Result of the add-to-cart flow: success notification only when RESULT_OK and a cart
        // exists, otherwise abort.
        if (requestCode == 342) {
            if (resultCode == Activity.RESULT_OK) {
                cartManager.cart?.let { helper.productNotification.successAddProduct(it) } ?: helper.productNotification.abortAddProduct()
            } else {
                helper.productNotification.abortAddProduct()
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }


    /**
     * Themed navigation-bar colour while the toolbar is collapsed or the shadow is hidden; white
     * over the expanded gradient.
     */
    private val toolbarItensColor: Int
        get() = if (StoreConfig.getBoolean(ConfigurationEnum.hideShadowInProduct) || !isExpanded)
            StoreTheme.getInstance().mibevelTheme.navigationBarItensColor.formattedColor
        else
            ContextCompat.getColor(this, R.color.whiteColor)

    private fun fadeToolbar() {
        val fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in)
        val fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out)

        // Collapsed: shows the product name, recolours icons, then fades the toolbar in.
        if (!isExpanded) {
            title = product.name

            colorizeToolbar()

            toolbarProduct?.setTitleTextColor(toolbarItensColor)

            // Only the first layer of the cart icon is tinted, so any badge layer keeps its own
            // colours.
            if (cartItem.icon is LayerDrawable)
                (cartItem.icon as LayerDrawable).getDrawable(0).colorFilter = PorterDuffColorFilter(toolbarItensColor, PorterDuff.Mode.SRC_IN)

            searchItem.icon?.colorFilter = PorterDuffColorFilter(toolbarItensColor, PorterDuff.Mode.SRC_IN)

            toolbarProduct?.let {
                (0 until it.childCount)
                        .asSequence()
                        .mapNotNull { index -> it.getChildAt(index) }
                        .filter { child -> child is ImageButton }
                        .forEach { child -> (child as ImageButton).setColorFilter(toolbarItensColor) }
            }

            fadeInAnimation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {

                }

                override fun onAnimationEnd(animation: Animation) {
                    // Reapplied once the fade ends so the background matches isExpanded at that
                    // moment.
                    colorizeToolbar()
                }

                override fun onAnimationRepeat(animation: Animation) {

                }
            })

            toolbarProduct?.startAnimation(fadeInAnimation)
        } else {
            title = ""


            toolbarProduct?.let {
                (0 until it.childCount)
                        .asSequence()
                        .mapNotNull { index -> it.getChildAt(index) }
                        .filter { child -> child is ImageButton }
                        .forEach { child -> (child as ImageButton).setColorFilter(toolbarItensColor) }
            }

            fadeOutAnimation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    colorizeToolbar()
                    if (cartItem.icon is LayerDrawable)
                        (cartItem.icon as LayerDrawable).getDrawable(0).colorFilter = PorterDuffColorFilter(toolbarItensColor, PorterDuff.Mode.SRC_IN)

                    searchItem.icon?.colorFilter = PorterDuffColorFilter(toolbarItensColor, PorterDuff.Mode.SRC_IN)
                }

                override fun onAnimationEnd(animation: Animation) {
                    colorizeToolbar()
                    if (cartItem.icon is LayerDrawable)
                        (cartItem.icon as LayerDrawable).getDrawable(0).colorFilter = PorterDuffColorFilter(toolbarItensColor, PorterDuff.Mode.SRC_IN)

                    searchItem.icon?.colorFilter = PorterDuffColorFilter(toolbarItensColor, PorterDuff.Mode.SRC_IN)
                }

                override fun onAnimationRepeat(animation: Animation) {

                }
            })

            toolbarProduct?.startAnimation(fadeOutAnimation)
        }
    }

    /**
     * Expanded uses a transparent or gradient background depending on hideShadowInProduct;
     * collapsed uses the theme's navigation-bar colour.
     */
    private fun colorizeToolbar() {
        if (isExpanded) {
            if (StoreConfig.getBoolean(ConfigurationEnum.hideShadowInProduct)) {
                toolbarProduct?.setBackgroundResource(R.color.transparent)
            } else {
                toolbarProduct?.setBackgroundResource(R.drawable.background_gradient)
            }
        } else {
            toolbarProduct?.setBackgroundColor(StoreTheme.getInstance().mibevelTheme.navigationBarColor.formattedColor)
        }
    }

    private fun addViews() {
        val orders = StoreConfig.getConfiguration(ConfigurationEnum.orderViewsInProdut)

        // Without an order configuration, no detail views are added and the SKU is not re-applied.
        if (orders == null || TextUtils.isEmpty(orders.toString()))
            return

        val gson = Gson()
        // Round-trips the untyped configuration value through JSON to map it onto
        // ProductDetailViewOrders.
        val views = gson.fromJson(gson.toJson(orders), ProductDetailViewOrders::class.java)

        // An empty or missing order list also leaves the container untouched.
        if (views == null || views.productDetailOrders == null || views.productDetailOrders.size == 0)
            return

        // Whether a view with a separator has already been added
        val frst = arrayOf(false)

        // Sorts the configured list in place, so views are added in the order defined by the
        // entries' natural ordering, not in the order the configuration lists them.
        views.productDetailOrders.sort()


        views.productDetailOrders.asSequence()
                .filter { detailViewOrders -> detailViewOrders.isActive }
                .forEach { detailViewOrders ->
                    frst[0] = when (detailViewOrders.type) {
                        // Each branch ORs its result into frst[0], so once any view has added a
                        // separator the flag stays true; the negated flag tells the next view
                        // whether it is the first and should draw one.
                        0 -> frst[0] or addDescription(!frst[0])
                        1 -> frst[0] or addVariations(!frst[0])
                        2 -> frst[0] or addSpecifications(!frst[0])
                        3 -> frst[0] or addCalculateFreight(!frst[0])
                        4 -> frst[0] or addProductRating(!frst[0])
                        // Related-product blocks (types 5 to 10) never change the separator flag,
                        // whatever they add.
                        5, 6, 7, 8, 9, 10 -> {
                            addRelatedProducts(detailViewOrders.title ?: "", detailViewOrders.type, detailViewOrders.isResumed)
                            frst[0]
                        }
                        // The gift view is not told whether it is first; only its return value can
                        // set the flag.
                        11 -> frst[0] or addGift()
                        12 -> frst[0] or addSubscription(!frst[0])
                        13 -> frst[0] or addReminders(!frst[0])
                        // Size buttons get isActive rather than the first-view flag, and that is
                        // always true here because inactive entries were filtered out above.
                        15 -> frst[0] or addSizeButtons(detailViewOrders.isActive)
                        16 -> {
                            addInfiniteVitrine(views.infiniteScrollOrderBy)
                            frst[0]
                        }
                        17 -> {
                            addAvailableProduct()
                            frst[0]
                        }
                        18 -> {
                            addConditionBar()
                            frst[0]
                        }
                        19 -> {
                            frst[0] or addTakeMoreForLess(!frst[0])
                        }
                        else -> frst[0]
                    }
                }
        // Runs after every view is added, so the views built above all receive the current SKU;
        // selectedSku must already be initialised or this throws.
        setSelectedSku(selectedSku)
    }

    private fun addAvailableProduct() {
        // Uses the first available SKU, not the selected one; if none is available the widget is
        // skipped.
        val selectedSkuId = product.skus.asSequence().find { sku -> sku.isAvailable }?.id

        selectedSkuId?.let { skuId ->
            val availableProductWidget = AvailableProductWidget(this, skuId)

            productContainer.addView(availableProductWidget)
        }
    }
}
