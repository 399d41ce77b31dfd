package br.com.mibevel.base.product

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import androidx.viewpager2.widget.ViewPager2
import br.com.mibevel.base.interfaces.BaseProductScreenWidget
import br.com.mibevel.base.interfaces.ProductScreenScroll
import br.com.mibevel.base.product.slider.ProductViewPagerAdapter
import br.com.mibevel.base.utils.FastGridProductImplement
import br.com.mibevel.base.utils.ToolbarActivityHelper
import br.com.mibevel.base.widget.MibevelDiscountLayout
import br.com.mibevel.cart.manager.CartManager
import br.com.mibevel.cart.manager.CartProductManager
import br.com.mibevel.cart.utils.CartProductActivityHelper
import br.com.mibevel.cart.utils.OpenProductHelper
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.product.dialog.ChooseQuantitySkuDialog
import br.com.mibevel.product.helper.ProductVariationTree
import br.com.mibevel.product.interfaces.ProductActivityBuyButtonChangeNotify
import br.com.mibevel.product.interfaces.ProductActivitySkuChangeNotify
import br.com.mibevel.product.widget.MibevelProductGift
import br.com.mibevel.product.widget.MibevelProductVariation
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.service.singleton.StoreTheme
import br.com.mibevel.utils.ui.widget.MibevelButton
import br.com.mibevel.utils.ui.widget.MibevelPageIndicator
import br.com.mibevel.utils.ui.widget.MutableQuantityButton
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.iarcuschin.simpleratingbar.SimpleRatingBar
import java.util.ArrayList

class ProductActivity : ToolbarActivityHelper(),
    MibevelProductVariation.Listener,
    ProductContract.View,
    ChooseQuantitySkuDialog.Listener, ProductScreenScroll {

    /**
     * Intent extra keys. A product can be opened by a whole Product, by either of two product ids,
     * by a sku id, or by a search.
     */
    companion object {
        const val KEY_PRODUCT = "Product"
        const val OPEN_PRODUCT_BY_OLD_ID = "ProductId"
        const val OPEN_PRODUCT_BY_REAL_ID = "RealProductId"
        const val OPEN_PRODUCT_BY_SKU_ID = "SkuId"
        const val SEARCH_PRODUCT = "SearchProduct"
        private const val PRICE_IN_STORE = "Preço Loja"
        private const val RELATED_PRODUCT = "related_product"
        /**
         * Request code the open-product helper uses when starting another product screen from this
         * one.
         */
        private const val PRODUCT_ACTIVITY_REQUEST = 6348
        private const val CHOOSE_SKU_REQUEST = 342
    }

    /**
     * Built during construction, before onCreate. The presenter must not use any view until
     * searchProduct is called.
     */
    private val presenter: ProductContract.Presenter = ProductPresenterImpl(this)

    private lateinit var appBarLayout: AppBarLayout
    private lateinit var productContainer: LinearLayout
    lateinit var buyQuantityButton: MutableQuantityButton
    private lateinit var toolbarProduct: Toolbar

    private lateinit var productReference: TextView
    private lateinit var cod: TextView
    private lateinit var ean: TextView
    private lateinit var sellerNameContainer: LinearLayout
    private lateinit var sellerDescriptionBy: TextView

    private var ratingBar: SimpleRatingBar? = null
    private lateinit var progressBarRatingOverall: ProgressBar
    private var numberAvaliation: TextView? = null

    private lateinit var viewPagerContainer: RelativeLayout

    private lateinit var addToList: MibevelButton
    private lateinit var shared: MibevelButton
    private lateinit var favorite: CheckBox
    private lateinit var support: Button
    private lateinit var listPrice: TextView
    private lateinit var price: TextView
    private var txtpriceStore: TextView? = null
    private var txtViewLabelStore: TextView? = null
    private lateinit var slipLabel: TextView
    private lateinit var installments: TextView
    private lateinit var buyButton: MibevelButton
    private lateinit var name: TextView
    private lateinit var discountLayout: MibevelDiscountLayout

    private lateinit var viewPager: ViewPager2
    private var productViewPagerAdapter: ProductViewPagerAdapter? = null

    private lateinit var pageIndicator: MibevelPageIndicator

    private var complement: TextView? = null

    private var scrollNested: NestedScrollView? = null

    private lateinit var btnFlag: ImageView
    private lateinit var totalTitleTv: TextView

    private lateinit var productRatingOverallContainer: RelativeLayout
    private var txtPricePn: TextView? = null

    private var productLayoutCoordinator: CoordinatorLayout? = null
    private var productFooterPrice: ConstraintLayout? = null

    private var gift: MibevelProductGift? = null
    private var variations: Array<MibevelProductVariation?>? = null
    private var root: ProductVariationTree? = null
    private var productVariationTreeSize = 0

    private var selectedSku: Sku? = null
    private var selectedSkuVariation: Sku? = null

    private var cartManager: CartManager? = null

    private var cartItem: MenuItem? = null
    private var searchItem: MenuItem? = null

    private var isKitLook: Boolean = false
    private var kitItems: List<Product>? = null

    private var product: Product? = null
    private var addProductManager: CartProductManager? = null

    /**
     * The cart helper is shared by openProductHelper and fastGridProductImplement, so it must be
     * declared before them.
     */
    private var helper: CartProductActivityHelper
            = CartProductActivityHelper(this)

    private var openProductHelper: OpenProductHelper = OpenProductHelper(
        this,
        helper,
        PRODUCT_ACTIVITY_REQUEST
    )

    private var fastGridProductImplement: FastGridProductImplement
            = FastGridProductImplement(this, helper, openProductHelper)

    /**
     * Starts true because the app bar opens fully expanded with offset 0. This keeps the first
     * offset callback from toggling the toolbar.
     */
    private var isExpanded = true

    /**
     * Threshold compared against the app bar's collapse offset, which the listener sign-flips to a
     * positive value. It is not tied to the image's measured height.
     */
    private var sizeImageAppBar = 200

    /**
     * Marks the first variation update so that initial selection can be handled apart from later
     * user changes.
     */
    private var firstTimeUpdateVariations = true
    private val baseWidgets: MutableList<BaseProductScreenWidget> = ArrayList()

    private var canEnableVariation = true
    private var buyButtonChangeNotifies: ArrayList<ProductActivityBuyButtonChangeNotify> = ArrayList()
    private val skuChangeNotifies: ArrayList<ProductActivitySkuChangeNotify> = ArrayList()
    private var skusKit: MutableList<Sku> = ArrayList()

    /**
     * Read once when the activity is constructed. Config changes made later do not apply to this
     * screen.
     */
    private val showAlternativePrices =
        StoreConfig.getBoolean(ConfigurationEnum.showAlternativePrices)

    private var chooseDialog: ChooseQuantitySkuDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(br.com.mibevel.base.R.layout.activity_product)
        configureToolbar()
        scrollNested = findViewById(br.com.mibevel.base.R.id.scroll)
        buyQuantityButton = findViewById(br.com.mibevel.base.R.id.product_buy_quantity)
        productContainer = findViewById(br.com.mibevel.base.R.id.product_container)
        appBarLayout = findViewById<View>(br.com.mibevel.base.R.id.product_app_bar) as AppBarLayout
        val collapsingToolbar = findViewById<View>(br.com.mibevel.base.R.id.collapsing_toolbar) as CollapsingToolbarLayout
        productReference = findViewById(br.com.mibevel.base.R.id.product_reference)
        cod = findViewById(br.com.mibevel.base.R.id.product_cod)
        ean = findViewById(br.com.mibevel.base.R.id.product_ean)
        sellerNameContainer = findViewById(br.com.mibevel.base.R.id.product_seller_name_container)
        sellerDescriptionBy = findViewById(br.com.mibevel.base.R.id.product_seller_description)
        ratingBar = findViewById(br.com.mibevel.base.R.id.product_rating_bar_overall)
        progressBarRatingOverall = findViewById(br.com.mibevel.base.R.id.progressbar_rating_overall)
        numberAvaliation = findViewById(br.com.mibevel.base.R.id.product_number_avaliation)
        viewPagerContainer = findViewById(br.com.mibevel.base.R.id.product_slider_container)
        addToList = findViewById(br.com.mibevel.base.R.id.product_add_to_list)
        shared = findViewById(br.com.mibevel.base.R.id.product_shared)
        favorite = findViewById(br.com.mibevel.base.R.id.product_favorite)
        support = findViewById(br.com.mibevel.base.R.id.product_support)
        listPrice = findViewById(br.com.mibevel.base.R.id.product_list_price_label)
        price = findViewById(br.com.mibevel.base.R.id.product_price_label)
        slipLabel = findViewById(br.com.mibevel.base.R.id.product_price_slip_label)
        installments = findViewById(br.com.mibevel.base.R.id.product_installments_label)
        buyButton = findViewById(br.com.mibevel.base.R.id.product_buy_button)
        name = findViewById(br.com.mibevel.base.R.id.product_name)
        discountLayout = findViewById(br.com.mibevel.base.R.id.product_discount_layout)
        complement = findViewById(br.com.mibevel.base.R.id.product_complement)
        viewPager = findViewById(br.com.mibevel.base.R.id.product_slider)
        pageIndicator = findViewById(br.com.mibevel.base.R.id.indicator)
        btnFlag = findViewById(br.com.mibevel.base.R.id.btn_flag)
        totalTitleTv = findViewById(br.com.mibevel.base.R.id.tv_total_title)
        productRatingOverallContainer = findViewById(br.com.mibevel.base.R.id.product_rating_overall_container)
        txtPricePn = findViewById(br.com.mibevel.base.R.id.tv_price_pn)
        txtpriceStore = findViewById(br.com.mibevel.base.R.id.product_list_price_promotion)
        txtViewLabelStore = findViewById(br.com.mibevel.base.R.id.tv_price_store)
        productLayoutCoordinator = findViewById(br.com.mibevel.base.R.id.product_coordinator)
        productFooterPrice = findViewById(br.com.mibevel.base.R.id.product_footer_price)

        // The product is requested before the buy button and cart manager are set up. Any view the
        // presenter callback touches must already be bound above this line.
        presenter.searchProduct(intent)

        buyButton.setOnClickListener {
            buyProduct()
        }

        cartManager = CartManager

        // The expanded title is made transparent and then the collapsing title is disabled
        // altogether. The toolbar's look is driven by fadeToolbar instead.
        collapsingToolbar.setExpandedTitleColor(getContext().getColor(android.R.color.transparent))
        collapsingToolbar.setCollapsedTitleTextColor(
            StoreTheme.getInstance().mibevelTheme.navigationBarItensColor.formattedColor
        )
        collapsingToolbar.isTitleEnabled = false

        // Switch the toolbar look once the header image has scrolled past sizeImageAppBar
        appBarLayout.addOnOffsetChangedListener(
            AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
                val offset = verticalOffset * -1
                // Hysteresis on isExpanded means fadeToolbar runs only when the offset crosses
                // sizeImageAppBar, not on every scroll tick. With sizeImageAppBar = 200, scrolling
                // from offset 150 to 250 fades once, and further moves between 250 and 400 do
                // nothing until the offset drops back below 200.
                if (offset >= sizeImageAppBar && isExpanded) {
                    isExpanded = false
                    fadeToolbar()
                } else if (offset < sizeImageAppBar && !isExpanded) {
                    isExpanded = true
                    fadeToolbar()
                }
            }
        )
    }

    /**
     * Only relabels the buy button and total title. Nothing changes when isKitLook is false, and
     * the default labels stay as they are.
     */
    private fun setKitLookLayout() {
        if (isKitLook) {
            buyButton.text = getString(br.com.mibevel.base.R.string.kitlook_button_title)
            totalTitleTv.text = getString(br.com.mibevel.base.R.string.kitLook_title_price)
        }
    }

    /**
     * Stores the product first because hasCollection, contactButton and configFavorite run right
     * after and may read it.
     */
    override fun setProduct(product: Product) {
        this.product = product
        hasCollection()
        contactButton()
        // The add-to-list button is shown and wired only when shopping lists are enabled.
        // Otherwise it is removed from the layout with GONE.
        if (isShoppingListEnabled()) {
            addToList.visibility = View.VISIBLE
            addToList.setOnClickListener {
                addToList()
            }
        } else {
            addToList.visibility = View.GONE
        }
        configFavorite()
        // An empty or null shareText hides the share button.
        if (TextUtils.isEmpty(StoreConfig.getString(ConfigurationEnum.shareText))) {
            shared.visibility = View.GONE
        } else {
            shared.visibility = View.VISIBLE
        }
        // The listener is attached even when the button is hidden, so showing the button later
        // needs no rebinding.
        shared.setOnClickListener {
            // The share text is checked again at click time, not only when visibility was set, so
            // a config value that has become empty since then sends nothing.
            if (!TextUtils.isEmpty(StoreConfig.getString(ConfigurationEnum.shareText))) {
                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                intent.putExtra(Intent.EXTRA_SUBJECT, product.ProductName)
                // The configured share text is used as a format pattern with product.Id as its
                // single argument. Every '|' is turned into '/' before formatting. A pattern with
                // no specifier yields the text unchanged, and a null config value formats as the
                // empty string.
                val shareText = String.format(
                    StoreConfig.getString(ConfigurationEnum.shareText)?.replace('|', '/') ?: "",
                    product.Id
                )
                intent.putExtra(Intent.EXTRA_TEXT, shareText)
                intent.type = "text/plain"
                startActivity(
                    Intent.createChooser(intent, getString(br.com.mibevel.base.R.string.label_share_with))
                )
                // This runs only after the chooser has been started, so it records the share
                // attempt even if the user then cancels the chooser.
                ExternalApis.sendShareProduct(product, shareText)
            }
        }
    }

}
