/*
 * Shows one product's detail screen and drives its purchase. onCreate binds the views and asks the
 * presenter to load the product named by the launching intent; the overridden ProductContract.View
 * methods then receive the data, and setProduct must come before createScreen because it assigns
 * the product field that every later step reads. createScreen fills the name, price and SKU
 * labels, builds the image pager and calls addViews, which appends config-ordered sections to
 * productContainer; sections that depend on the chosen SKU sit in baseWidgets or the notify lists
 * and hear every change through setSelectedSku. Variation widgets report picks through
 * updateSelection, and updateAllVariations walks a tree of option values built from the SKUs to
 * refill the widgets and, once every level is chosen, select the matching SKU. The buy button
 * leads to the kit-look screen, the SKU list screen, a retail-only dialog or addProducts, and a
 * successful cart add sets RESULT_OK and finishes.
 */
package br.com.mibevel.base.product

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.viewpager2.widget.ViewPager2
import br.com.mibevel.base.CustomerService
import br.com.mibevel.base.R
import br.com.mibevel.base.dialog.ProductRetailStoreOnlyDialog
import br.com.mibevel.base.dialog.model.ConfigRetailStoreDialog
import br.com.mibevel.base.interfaces.BaseProductScreenWidget
import br.com.mibevel.base.interfaces.ProductScreenScroll
import br.com.mibevel.base.product.kitLook.KitLookActivity
import br.com.mibevel.base.product.slider.ProductViewPagerAdapter
import br.com.mibevel.base.utils.FastGridProductImplement
import br.com.mibevel.base.utils.Methods
import br.com.mibevel.base.utils.ToolbarActivityHelper
import br.com.mibevel.base.widget.AvailableProductWidget
import br.com.mibevel.base.widget.ConditionProductWidget
import br.com.mibevel.base.widget.MibevelDiscountLayout
import br.com.mibevel.base.widget.MibevelInfiniteVitrine
import br.com.mibevel.base.widget.MibevelNotifyMe
import br.com.mibevel.base.widget.MibevelProductDescription
import br.com.mibevel.base.widget.MibevelProductFreight
import br.com.mibevel.base.widget.MibevelRatingProductList
import br.com.mibevel.base.widget.MibevelRelatedProductList
import br.com.mibevel.base.widget.MibevelSpecification
import br.com.mibevel.base.widget.TakeMoreForLessWidget
import br.com.mibevel.cart.manager.CartManager
import br.com.mibevel.cart.manager.CartProductManager
import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.cart.utils.CartProductActivityHelper
import br.com.mibevel.cart.utils.OpenProductHelper
import br.com.mibevel.controller.Controller
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.controller.interfaces.ShoppingListAddProductInterface
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.favorite.FavoriteCheckboxHelper
import br.com.mibevel.favorite.FavoriteManager
import br.com.mibevel.product.R as OL
import br.com.mibevel.product.dialog.ChooseQuantitySkuDialog
import br.com.mibevel.product.helper.ProductHelper
import br.com.mibevel.product.helper.ProductVariationTree
import br.com.mibevel.product.interfaces.ProductActivityBuyButtonChangeNotify
import br.com.mibevel.product.interfaces.ProductActivitySkuChangeNotify
import br.com.mibevel.product.model.DTOGetGifts
import br.com.mibevel.product.model.ProductGift
import br.com.mibevel.product.presentation.skulist.ProductSkuListActivity
import br.com.mibevel.product.widget.MibevelProductGift
import br.com.mibevel.product.widget.MibevelProductVariation
import br.com.mibevel.product.widget.MibevelProductVariationColor
import br.com.mibevel.product.widget.MibevelProductVariationDefault
import br.com.mibevel.product.widget.MibevelProductVariationSize
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.enumeration.ConfigurationEnum.*
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.Contact
import br.com.mibevel.provider.model.Image
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.OrderSpecification
import br.com.mibevel.provider.model.OrderVariation
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.ProductDetailViewOrder
import br.com.mibevel.provider.model.ProductDetailViewOrders
import br.com.mibevel.provider.model.ProductRatingResume
import br.com.mibevel.provider.model.Redirect
import br.com.mibevel.provider.model.Redirect.RedirectType
import br.com.mibevel.provider.model.RelatedProductRequest
import br.com.mibevel.provider.model.ShoppingList
import br.com.mibevel.provider.model.Size
import br.com.mibevel.provider.model.SizeBayResult
import br.com.mibevel.provider.model.Sku
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.redirect.utils.RedirectEvaluator
import br.com.mibevel.reminders.interfaces.RemindersProductDetailView
import br.com.mibevel.service.singleton.MibevelConfig
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.service.singleton.StoreTheme
import br.com.mibevel.subscription.interfaces.SubscriptionProductDetailView
import br.com.mibevel.utils.ui.dialog.MibevelDialog
import br.com.mibevel.utils.ui.extensions.SpannableStringBuilder
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.invisible
import br.com.mibevel.utils.ui.extensions.setMargin
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.formatter.PriceFormatter
import br.com.mibevel.utils.ui.widget.MibevelButton
import br.com.mibevel.utils.ui.widget.MibevelPageIndicator
import br.com.mibevel.utils.ui.widget.MutableQuantityButton
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.iarcuschin.simpleratingbar.SimpleRatingBar
import java.util.ArrayList
import java.util.Locale
import java.util.Stack
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as the View of the product contract, as the listener for the variation widgets
 * (updateSelection) and for the quantity dialog (onSelected), and as the ProductScreenScroll
 * target that other widgets can ask to scroll to the first variation left unchosen.
 */
class ProductActivity : ToolbarActivityHelper(),
    MibevelProductVariation.Listener,
    ProductContract.View,
    ChooseQuantitySkuDialog.Listener, ProductScreenScroll {

    /**
     * Intent extra keys and request codes. OPEN_PRODUCT_BY_SKU_ID is read in setupVariations to
     * preselect one SKU's options. PRODUCT_ACTIVITY_REQUEST is handed to OpenProductHelper, whose
     * onActivityResult is consulted first. CHOOSE_SKU_REQUEST tags the SKU list screen started by
     * redirectToProductSkuList.
     */
    companion object {
        const val KEY_PRODUCT = "Product"
        const val OPEN_PRODUCT_BY_OLD_ID = "ProductId"
        const val OPEN_PRODUCT_BY_REAL_ID = "RealProductId"
        const val OPEN_PRODUCT_BY_SKU_ID = "SkuId"
        const val SEARCH_PRODUCT = "SearchProduct"
        private const val PRICE_IN_STORE = "Preço Loja"
        private const val RELATED_PRODUCT = "related_product"
        private const val PRODUCT_ACTIVITY_REQUEST = 6348
        private const val CHOOSE_SKU_REQUEST = 342
    }

    /**
     * Built during field initialisation with this activity as its view, before onCreate runs; the
     * first request made through it is searchProduct, after onCreate has bound the views.
     */
    private val presenter: ProductContract.Presenter = ProductPresenterImpl(this)

    private lateinit var appBarLayout: AppBarLayout
    private lateinit var productContainer: LinearLayout
    lateinit var buyQuantityButton: MutableQuantityButton
    private var toolbarProduct: Toolbar? = null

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
    private lateinit var productViewPagerAdapter: ProductViewPagerAdapter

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
    /**
     * One slot per entry of product.OrderedVarations, filled only in setupVariations; a slot stays
     * null when that variation's type is not 0, 1 or 2. Index i matches tree level i, so
     * updateAllVariations and scrollToVariations read it by level. It is lateinit, so reading it
     * before setupVariations has run throws.
     */
    private lateinit var variations: Array<MibevelProductVariation?>
    /**
     * Root of the option-value tree built by createProductionVariationTree: level i holds the
     * values of OrderedVarations[i], and a path from root to a leaf spells one SKU's combination.
     */
    private lateinit var root: ProductVariationTree
    /**
     * Number of nodes below root, counted while the tree is built; updateAllVariations sizes its
     * per-level buffer with it so that any level fits.
     */
    private var productVariationTreeSize = 0

    /**
     * Current SKU for cart, gift and widget calls. setSelectedSku only overwrites it with a
     * non-null SKU, so a deselection keeps the last one; onSelected and the shopping-list dialog
     * also assign it directly.
     */
    private lateinit var selectedSku: Sku
    /**
     * Set only when every variation level has a choice; addProducts treats null as "no full
     * combination picked".
     */
    private var selectedSkuVariation: Sku? = null

    private var cartManager: CartManager? = null

    private lateinit var cartItem: MenuItem
    private lateinit var searchItem: MenuItem

    private var isKitLook: Boolean = false
    private var kitItems: List<Product>? = null

    private lateinit var product: Product
    private var addProductManager: CartProductManager? = null

    /**
     * One helper shared by openProductHelper and fastGridProductImplement, so cart notifications
     * and the cart icon go through the same instance.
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
     * True while the header image is in view. It is flipped only by the app bar offset listener
     * and read by toolbarItensColor and colorizeToolbar to choose the expanded or collapsed look.
     */
    private var isExpanded = true

    /**
     * Scroll offset in pixels at which the toolbar switches to its collapsed look. It holds 200
     * until createViewPager measures the app bar and replaces it.
     */
    private var sizeImageAppBar = 200

    /**
     * Lets the first updateAllVariations call skip rebuilding the image pager, which createScreen
     * has just built for the available SKU; every later call rebuilds it for the SKU under the
     * current selection.
     */
    private var firstTimeUpdateVariations = true
    /**
     * Widgets told of every SKU selection and deselection through setSelectedSku;
     * addCalculateFreight adds the freight widget here.
     */
    private val baseWidgets: MutableList<BaseProductScreenWidget> = ArrayList()

    /**
     * Passed together with the level test in updateAllVariations, so only the level right after
     * the fixed ones is built enabled.
     */
    private var canEnableVariation = true
    /**
     * Filled by registerViewsCallback from module views. buyButtonChangeNotifies hear the
     * product's availability from updateBuyButtonState, and skuChangeNotifies hear each SKU change
     * from setSelectedSku.
     */
    private var buyButtonChangeNotifies: ArrayList<ProductActivityBuyButtonChangeNotify> = ArrayList()
    private val skuChangeNotifies: ArrayList<ProductActivitySkuChangeNotify> = ArrayList()
    /**
     * Kit SKUs indexed by kit position, grown with placeholders by the kit listener in
     * addVariations.
     */
    private var skusKit: MutableList<Sku> = ArrayList()
    /**
     * Positions the user has actually picked in the kit. addProducts needs its size to equal the
     * kit size, because skusKit alone can reach full length through placeholders.
     */
    private val chosenKitPositions: MutableSet<Int> = HashSet()

    /**
     * Read once, when the activity object is created; it switches setPrices between the
     * alternative-price layout and the default one.
     */
    private val showAlternativePrices =
        StoreConfig.getBoolean(ConfigurationEnum.showAlternativePricesOnProduct)

    /**
     * Kept so that a new quantity dialog can dismiss the previous one before it is shown.
     */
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

        // Starts loading the product described by the intent. setProduct and createScreen, which
        // fill the screen, use the views bound above, so this call has to stay after the lookups.
        presenter.searchProduct(intent)

        // Every buy tap goes through buyProduct, which picks the kit-look, SKU list, retail-only
        // or cart path.
        buyButton.setOnClickListener {
            buyProduct()
        }

        cartManager = CartManager

        // The expanded title is made transparent and the collapsing title is disabled, so the only
        // title ever shown is the activity title that fadeToolbar sets when the bar collapses.
        collapsingToolbar.setExpandedTitleColor(getContext().getColor(android.R.color.transparent))
        collapsingToolbar.setCollapsedTitleTextColor(
            StoreTheme.getInstance().mibevelTheme.navigationBarItensColor.formattedColor
        )
        collapsingToolbar.isTitleEnabled = false

        // Switch the toolbar look once the header image has scrolled past sizeImageAppBar
        appBarLayout.addOnOffsetChangedListener(
            AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
                val offset = verticalOffset * -1
                // Example with sizeImageAppBar at 636: a verticalOffset of -700 gives offset 700,
                // so an expanded bar collapses, and scrolling back to -600 gives 600 and expands
                // it again. Testing isExpanded makes fadeToolbar run once per crossing rather than
                // on every offset change.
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
     * Only relabels the buy button and the total title; createScreen calls it after setting
     * isKitLook from the first SKU.
     */
    private fun setKitLookLayout() {
        if (isKitLook) {
            buyButton.text = getString(br.com.mibevel.base.R.string.kitlook_button_title)
            totalTitleTv.text = getString(br.com.mibevel.base.R.string.kitLook_title_price)
        }
    }

    /**
     * Stores the product that every later method reads, so it must run before createScreen, which
     * reads this field, and before anything else that touches product.
     */
    override fun setProduct(product: Product) {
        this.product = product
        hasCollection()
        contactButton()
        if (isShoppingListEnabled()) {
            addToList.visibility = View.VISIBLE
            addToList.setOnClickListener {
                addToList()
            }
        } else {
            addToList.visibility = View.GONE
        }
        configFavorite()
        // The share button is visible only when a share text is configured. The click handler
        // checks again because it reads the configuration at click time.
        if (TextUtils.isEmpty(StoreConfig.getString(ConfigurationEnum.shareText))) {
            shared.visibility = View.GONE
        } else {
            shared.visibility = View.VISIBLE
        }
        shared.setOnClickListener {
            if (!TextUtils.isEmpty(StoreConfig.getString(ConfigurationEnum.shareText))) {
                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                intent.putExtra(Intent.EXTRA_SUBJECT, product.ProductName)
                // The configured text is a format pattern in which '|' is turned into '/' before
                // product.Id is substituted; for example, the pattern "shop|item/%s" with Id 42
                // gives "shop/item/42". A missing configuration yields an empty pattern.
                val shareText = String.format(
                    StoreConfig.getString(ConfigurationEnum.shareText)?.replace('|', '/') ?: "",
                    product.Id
                )
                intent.putExtra(Intent.EXTRA_TEXT, shareText)
                intent.type = "text/plain"
                startActivity(
                    Intent.createChooser(intent, getString(br.com.mibevel.base.R.string.label_share_with))
                )
                // The share is reported with the same text that was handed to the chooser.
                ExternalApis.sendShareProduct(product, shareText)
            }
        }
    }

    /**
     * Each collection with an image starts a Glide load into btnFlag, but every pass also sets the
     * flag's visibility, so the last collection decides it. With two collections where only the
     * first has an image, the flag ends GONE. A null Collection leaves the flag as laid out.
     */
    private fun hasCollection() {
        if (product.Collection != null) {
            for (i in 0 until product.Collection.size) {
                if (product.Collection[i].image != null) {
                    if (product.Collection[i].image.isNotEmpty()) {
                        btnFlag.visibility = View.VISIBLE
                        Glide.with(this).load(product.Collection[i].image).apply(RequestOptions.placeholderOf(R.drawable.placeholder)).into(btnFlag)
                    } else {
                        btnFlag.visibility = View.GONE
                    }
                } else {
                    btnFlag.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Shows the support button only when it is configured. Each tap builds a popup from the store
     * contacts, in which a contact's menu id is its index in menuArray and the last id, equal to
     * the contact count, opens customer service.
     */
    private fun contactButton() {
        val supportButton = StoreConfig.getBoolean(ConfigurationEnum.supportButton)
        if (supportButton) {
            support.visibility = View.VISIBLE
            support.setOnClickListener {
                val menu = PopupMenu(context, support)
                try {
                    // Force the popup menu to show the item icons
                    val fField = PopupMenu::class.java.getDeclaredField("mPopup")
                    fField.isAccessible = true
                    val menuPopupHelper = fField.get(menu)
                    val classPopupHelper = menuPopupHelper.javaClass
                    val setForceIcons = classPopupHelper.getDeclaredMethod("setForceShowIcon", Boolean::class.java)
                    setForceIcons.invoke(menuPopupHelper, true)
                } catch (e: Exception) {
                    // If reflection fails, the popup is still shown, just without forced icons.
                    e.printStackTrace()
                }


                val contacts = StoreConfig.getContacts()
                val whatsapp = ArrayList<Contact>()
                val phone = ArrayList<Contact>()
                val menuArray = ArrayList<Contact>()
                var whatsappContador = 0
                // At most four contacts of type 2 are kept (the counter runs from 0 to 3), in
                // their configured order.
                for (contact in contacts!!) {
                    if (contact.type == 2) {
                        if (whatsappContador <= 3) {
                            whatsapp.add(contact)
                            whatsappContador += 1
                        }
                    }
                }
                // At most two contacts of type 0 are kept, placed after the type 2 ones, so
                // menuArray holds up to six entries.
                var phoneContador = 0
                for (contact in contacts) {
                    if (contact.type == 0) {
                        if (phoneContador <= 1) {
                            phone.add(contact)
                            phoneContador += 1
                        }
                    }
                }
                menuArray.addAll(whatsapp)
                menuArray.addAll(phone)

                var menuContador = 0
                // Example: two type 2 contacts and one type 0 contact give ids 0 and 1 with the
                // WhatsApp icon, id 2 with the phone icon and its title and description joined
                // without a space, and id 3 for customer service.
                for (menuInt in menuArray) {
                    if (menuInt.type == 2) {
                        menu.menu.add(0, menuContador, menuContador, menuInt.title).setIcon(R.drawable.ic_menu_whatsapp)
                    }
                    if (menuInt.type == 0) {
                        menu.menu.add(0, menuContador, menuContador, menuInt.title + menuInt.description).setIcon(R.drawable.ic_menu_phone)
                    }
                    menuContador += 1
                }
                menu.menu.add(0, menuContador, menuContador, R.string.label_customer_service).setIcon(R.drawable.ic_menu_see_more)

                val sizeMenu = menu.menu.size()




                // The listener returns whatever contactMenuConfigs returns, which is true for
                // every id, so the popup consumes each click.
                menu.setOnMenuItemClickListener { i ->
                    contactMenuConfigs(i, menuArray)

                }
                menu.show()


            }
        } else {
            support.visibility = View.GONE
        }
    }

    private fun phoneCall(phone: String) {

        // Dialling is delegated to Methods.dial with the raw contact value.
        Methods.dial(this, phone)


    }

    /**
     * Opens a WhatsApp conversation link for the number, with a '+' prefix and empty text. If
     * starting the view intent throws, for example when no app can handle it,
     * Methods.goToMarketWhatsApp runs instead.
     */
    private fun whatsappMesage(phone: String) {

        try {
            val url = "http://api.whatsapp.com/send?phone=+" + phone + "&text="
            val intentWats = Intent(Intent.ACTION_VIEW)
            intentWats.data = Uri.parse(url)
            startActivity(intentWats)
        } catch (e: Exception) {
            Methods.goToMarketWhatsApp(this)
        }

    }

    /**
     * Maps a popup id back to an action. countCaso is counted up to the contact count, so
     * "countCaso == id" marks the customer-service item. In each branch the first test decides
     * whether the id is that item, and the next two dispatch on the contact's type; because
     * menuArray only holds types 2 and 0, one of those three returns. Example with two contacts:
     * id 1 goes to contactsOfMenu[1] by its type, and id 2 opens CustomerService.
     */
    private fun contactMenuConfigs(item: MenuItem, contactsOfMenu: List<Contact>): Boolean {
        val intent = Intent()
        val intMenu = item.itemId
        val sizeMenu = contactsOfMenu.size

        var countCaso = 0

        if (sizeMenu >= 0) {
            while (sizeMenu != countCaso) {
                countCaso++
            }

            // Ids 0 to 4 each have a branch. The repeated tests after the first three are reached
            // only for a contact whose type is neither 2 nor 0.
            when (item.itemId) {
                0 -> {
                    if (countCaso == 0) {
                        intent.setClass(applicationContext, CustomerService::class.java)
                        startActivity(intent)

                        return true
                    }

                    if (contactsOfMenu[intMenu].type == 2) {
                        val whatsapp = contactsOfMenu[intMenu].value
                        whatsappMesage(whatsapp)
                        return true
                    }
                    if (contactsOfMenu[intMenu].type == 0) {
                        val phone = contactsOfMenu[intMenu].value
                        phoneCall(phone)
                        return true
                    }

                    if (countCaso == 1) {
                        intent.setClass(applicationContext, CustomerService::class.java)
                        startActivity(intent)

                        return true
                    }


                    if (contactsOfMenu[intMenu].type == 2) {
                        val whatsapp = contactsOfMenu[intMenu].value
                        whatsappMesage(whatsapp)
                        return true
                    }
                    if (contactsOfMenu[intMenu].type == 0) {
                        val phone = contactsOfMenu[intMenu].value
                        phoneCall(phone)

                        return true
                    }

                    if (countCaso == 2) {
                        intent.setClass(applicationContext, CustomerService::class.java)
                        startActivity(intent)

                        return true
                    }

                    if (contactsOfMenu[intMenu].type == 2) {
                        val whatsapp = contactsOfMenu[intMenu].value
                        whatsappMesage(whatsapp)
                        return true
                    }
                    if (contactsOfMenu[intMenu].type == 0) {
                        val phone = contactsOfMenu[intMenu].value
                        phoneCall(phone)

                        return true
                    }

                    if (countCaso == 3) {
                        intent.setClass(applicationContext, CustomerService::class.java)
                        startActivity(intent)

                        return true
                    }

                    if (contactsOfMenu[intMenu].type == 2) {
                        val whatsapp = contactsOfMenu[intMenu].value
                        whatsappMesage(whatsapp)
                        return true
                    }
                    if (contactsOfMenu[intMenu].type == 0) {
                        val phone = contactsOfMenu[intMenu].value
                        phoneCall(phone)

                        return true
                    }

                    if (countCaso == 4) {
                        intent.setClass(applicationContext, CustomerService::class.java)
                        startActivity(intent)

                        return true
                    }

                    if (contactsOfMenu[intMenu].type == 2) {
                        val whatsapp = contactsOfMenu[intMenu].value
                        whatsappMesage(whatsapp)
                        return true
                    }
                    if (contactsOfMenu[intMenu].type == 0) {
                        val phone = contactsOfMenu[intMenu].value
                        phoneCall(phone)
                        Log.d("MenuButton", "caso " + intMenu)

                        return true
                    } else {
                        startActivity(Intent(this, CustomerService::class.java))
                    }
                }
                1 -> {
                    if (countCaso == 1) {
                        intent.setClass(applicationContext, CustomerService::class.java)
                        startActivity(intent)

                        return true
                    }

                    if (contactsOfMenu[intMenu].type == 2) {
                        val whatsapp = contactsOfMenu[intMenu].value
                        whatsappMesage(whatsapp)
                        return true
                    }
                    if (contactsOfMenu[intMenu].type == 0) {
                        val phone = contactsOfMenu[intMenu].value
                        phoneCall(phone)
                        return true
                    }

                    if (countCaso == 2) {
                        intent.setClass(applicationContext, CustomerService::class.java)
                        startActivity(intent)

                        return true
                    }

                    if (contactsOfMenu[intMenu].type == 2) {
                        val whatsapp = contactsOfMenu[intMenu].value
                        whatsappMesage(whatsapp)
                        return true
                    }
                    if (contactsOfMenu[intMenu].type == 0) {
                        val phone = contactsOfMenu[intMenu].value
                        phoneCall(phone)

                        return true
                    }

                    if (countCaso == 3) {
                        intent.setClass(applicationContext, CustomerService::class.java)
                        startActivity(intent)

                        return true
                    }


                    if (contactsOfMenu[intMenu].type == 2) {
                        val whatsapp = contactsOfMenu[intMenu].value
                        whatsappMesage(whatsapp)
                        return true
                    }
                    if (contactsOfMenu[intMenu].type == 0) {
                        val phone = contactsOfMenu[intMenu].value
                        phoneCall(phone)

                        return true
                    }

                    if (countCaso == 4) {
                        intent.setClass(applicationContext, CustomerService::class.java)
                        startActivity(intent)

                        return true
                    }

                    if (contactsOfMenu[intMenu].type == 2) {
                        val whatsapp = contactsOfMenu[intMenu].value
                        whatsappMesage(whatsapp)
                        return true
                    }
                    if (contactsOfMenu[intMenu].type == 0) {
                        val phone = contactsOfMenu[intMenu].value
                        phoneCall(phone)
                        Log.d("MenuButton", "caso " + intMenu)

                        return true
                    } else {
                            startActivity(Intent(this, CustomerService::class.java))
                    }
                }
                2 -> {
                    if (countCaso == 2) {

                        intent.setClass(applicationContext, CustomerService::class.java)
                        startActivity(intent)
                        return true
                    }

                    if (contactsOfMenu[intMenu].type == 2) {

                        val whatsapp = contactsOfMenu[intMenu].value
                        whatsappMesage(whatsapp)
                        return true
                    }
                    if (contactsOfMenu[intMenu].type == 0) {

                        val phone = contactsOfMenu[intMenu].value
                        phoneCall(phone)

                        return true
                    }

                    if (countCaso == 3) {

                        intent.setClass(applicationContext, CustomerService::class.java)
                        startActivity(intent)

                        return true
                    }


                    if (contactsOfMenu[intMenu].type == 2) {

                        val whatsapp = contactsOfMenu[intMenu].value
                        whatsappMesage(whatsapp)
                        return true
                    }
                    if (contactsOfMenu[intMenu].type == 0) {

                        val phone = contactsOfMenu[intMenu].value
                        phoneCall(phone)

                        return true
                    }

                    if (countCaso == 4) {

                        intent.setClass(applicationContext, CustomerService::class.java)
                        startActivity(intent)

                        return true
                    }

                    if (contactsOfMenu[intMenu].type == 2) {

                        val whatsapp = contactsOfMenu[intMenu].value
                        whatsappMesage(whatsapp)
                        return true
                    }
                    if (contactsOfMenu[intMenu].type == 0) {

                        val phone = contactsOfMenu[intMenu].value
                        phoneCall(phone)
                        Log.d("MenuButton", "caso " + intMenu)

                        return true
                    } else {
                        startActivity(Intent(this, CustomerService::class.java))
                    }
                }
                3 -> {
                    if (countCaso == 3) {

                        intent.setClass(applicationContext, CustomerService::class.java)
                        startActivity(intent)

                        return true
                    }

                    if (contactsOfMenu[intMenu].type == 2) {

                        val whatsapp = contactsOfMenu[intMenu].value
                        whatsappMesage(whatsapp)
                        return true
                    }
                    if (contactsOfMenu[intMenu].type == 0) {

                        val phone = contactsOfMenu[intMenu].value
                        phoneCall(phone)

                        return true
                    }

                    if (countCaso == 4) {

                        intent.setClass(applicationContext, CustomerService::class.java)
                        startActivity(intent)

                        return true
                    }


                    if (contactsOfMenu[intMenu].type == 2) {

                        val whatsapp = contactsOfMenu[intMenu].value
                        whatsappMesage(whatsapp)
                        return true
                    }
                    if (contactsOfMenu[intMenu].type == 0) {

                        val phone = contactsOfMenu[intMenu].value
                        phoneCall(phone)
                        Log.d("MenuButton", "caso " + intMenu)

                        return true
                    } else {
                        startActivity(Intent(this, CustomerService::class.java))
                    }
                }
                4 -> {
                    if (countCaso == 4) {

                        intent.setClass(applicationContext, CustomerService::class.java)
                        startActivity(intent)

                        return true
                    }

                    if (contactsOfMenu[intMenu].type == 2) {

                        val whatsapp = contactsOfMenu[intMenu].value
                        whatsappMesage(whatsapp)
                        return true
                    }
                    if (contactsOfMenu[intMenu].type == 0) {

                        val phone = contactsOfMenu[intMenu].value
                        phoneCall(phone)
                        Log.d("MenuButton", "caso " + intMenu)

                        return true
                    } else {
                        startActivity(Intent(this, CustomerService::class.java))
                    }

                }
                // Id 5 is either the sixth contact or the customer-service item when there are
                // exactly five contacts. A sixth contact can only be of type 0, since the type 2
                // contacts come first and number at most four.
                5 -> {
                    if (intMenu < contactsOfMenu.size && contactsOfMenu[intMenu].type == 0) {
                        phoneCall(contactsOfMenu[intMenu].value)
                        return true
                    }
                    startActivity(Intent(this, CustomerService::class.java))
                }
                else -> {
                    // The last item (customer service) has no contact behind it
                    if (intMenu < contactsOfMenu.size && contactsOfMenu[intMenu].type == 0) {
                        Log.d("MenuButton", "caso " + intMenu)
                    }

                    // Any id above 5 can only be 6, the service item when all six contact slots
                    // are used, so this branch opens CustomerService.
                    intent.setClass(applicationContext, CustomerService::class.java)
                    startActivity(intent)
                }
            }
            // Returned for every handled id, including the branches that fall through to
            // CustomerService.
            return true
        } else {
            return true
        }
    }


    // Toolbar ---
    private fun configureToolbar() {
        // The activity title starts empty so nothing shows over the expanded image; fadeToolbar
        // sets the product name once the bar collapses.
        toolbarProduct = findViewById(R.id.toolbar_product)
        title = ""
        setSupportActionBar(toolbarProduct)
        // colorizeToolbar reads isExpanded, which starts true, so the first background is the
        // transparent or the gradient one.
        colorizeToolbar()

        if (supportActionBar != null)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    // On Window Focus Changed ---
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        // Re-applies the background for the current expanded state whenever the window regains
        // focus.
        if (hasFocus)
            colorizeToolbar()

        super.onWindowFocusChanged(hasFocus)
    }

    /**
     * Tints the search and cart icons and the toolbar's ImageButton children with
     * toolbarItensColor, which depends on isExpanded. cartItem and searchItem are lateinit and
     * assigned here, so fadeToolbar needs the menu to have been created first.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_home, menu)
        searchItem = menu.findItem(R.id.menu_item_search)

        val shouldShowSearchInNavBar = StoreConfig.getBoolean(ConfigurationEnum.shouldShowSearchInNavbar)
        if (!shouldShowSearchInNavBar) {
            searchItem.isVisible = false
        } else {
            // mutate gives this item its own drawable state, so the color filter does not spread
            // to other users of the same icon.
            searchItem.icon = searchItem.icon?.mutate()
            searchItem.icon?.colorFilter = PorterDuffColorFilter(toolbarItensColor, PorterDuff.Mode.SRC_IN)
        }

        cartItem = menu.findItem(R.id.open_cart)

        // The first cart item created is kept in the shared config; later screens leave it in
        // place.
        if (MibevelConfig.getInstance().cartItem == null)
            MibevelConfig.getInstance().cartItem = cartItem

        cartItem.icon?.colorFilter = PorterDuffColorFilter(toolbarItensColor, PorterDuff.Mode.SRC_IN)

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
                RedirectEvaluator.evaluate(this, Redirect(RedirectType.Cart))
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
    /**
     * A screen event is sent on every resume and ExternalApis is disposed on every pause, so the
     * two stay paired.
     */
    override fun onResume() {
        super.onResume()

        ExternalApis.sendScreen(this, getString(R.string.screen_name_product))
    }

    override fun onPause() {
        ExternalApis.dispose(this)

        super.onPause()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // OpenProductHelper gets the first chance; when it reports the result as its own, nothing
        // else runs.
        if (openProductHelper.onActivityResult(requestCode, resultCode, data)) return

        // Result of the SKU list screen. redirectToProductSkuList called beginAddProduct before
        // starting it, and this closes that notification: with success when the result is OK and a
        // cart exists, and with abort when the result is not OK or no cart is available.
        if (requestCode == CHOOSE_SKU_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                cartManager?.cart?.let { helper.getProductNotification().successAddProduct(it) } ?: helper.getProductNotification().abortAddProduct()
            } else {
                helper.getProductNotification().abortAddProduct()
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }


    /**
     * Returns the theme's item color when the shadow is hidden or the bar is collapsed, and white
     * otherwise, since the expanded bar sits on a gradient over the image. Example: expanded with
     * hideShadowInProduct off gives white; after collapsing, the same call returns the theme
     * color.
     */
    private val toolbarItensColor: Int
        get() = if (StoreConfig.getBoolean(ConfigurationEnum.hideShadowInProduct) || !isExpanded)
            StoreTheme.getInstance().mibevelTheme.navigationBarItensColor.formattedColor
        else
            ContextCompat.getColor(this, R.color.whiteColor)

    /**
     * Called by the offset listener right after isExpanded changes. Collapsing sets the product
     * name as title, recolours at once and fades in. Expanding clears the title and recolours the
     * cart and search icons at both the start and the end of the fade-out. It uses product,
     * cartItem and searchItem, so setProduct and the options menu must have run.
     */
    private fun fadeToolbar() {
        val fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in)
        val fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out)

        if (!isExpanded) {
            title = product.name

            colorizeToolbar()

            toolbarProduct?.setTitleTextColor(toolbarItensColor)

            // When the cart icon is a LayerDrawable, only its first layer is tinted and the other
            // layers stay as drawn.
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
     * Expanded: transparent when the shadow is hidden, gradient otherwise. Collapsed: the theme's
     * navigation bar color.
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

    /**
     * Reads the configured list of detail sections, round-trips it through Gson into
     * ProductDetailViewOrders, sorts it and appends each active section to productContainer in
     * that order. A null or empty configuration, or an empty list, adds nothing and also skips the
     * final setSelectedSku.
     */
    private fun addViews() {
        val orders = StoreConfig.getConfiguration(ConfigurationEnum.orderViewsInProdut)

        if (orders == null || TextUtils.isEmpty(orders.toString()))
            return

        val gson = Gson()
        val views = gson.fromJson(gson.toJson(orders), ProductDetailViewOrders::class.java)

        if (views == null || views.productDetailOrders == null || views.productDetailOrders.size == 0)
            return

        // Whether a view with a separator has already been added
        val frst = arrayOf(false)

        // The order comes from ProductDetailViewOrder's own comparison; sort works in place on the
        // parsed list.
        views.productDetailOrders.sort()


        // Each adder gets !frst[0] as its hide-separator flag, and a true return sets frst[0] for
        // good. Example: a Description section first gets true and returns true, so a following
        // Variation gets false and keeps its separator. Related lists, infinite vitrine,
        // availability and condition bar never change the flag; Gift sets it without taking one.
        views.productDetailOrders.asSequence()
                .filter { detailViewOrders -> detailViewOrders.isActive }
                .forEach { detailViewOrders ->
                    frst[0] = when (detailViewOrders.type) {
                        ProductDetailViewOrder.Type.Description -> frst[0] or addDescription(!frst[0])
                        ProductDetailViewOrder.Type.Variation -> frst[0] or addVariations(!frst[0])
                        ProductDetailViewOrder.Type.Specification -> frst[0] or addSpecifications(!frst[0])
                        ProductDetailViewOrder.Type.PostalCode -> frst[0] or addCalculateFreight(!frst[0])
                        ProductDetailViewOrder.Type.Rate -> frst[0] or addProductRating(!frst[0])
                        ProductDetailViewOrder.Type.WhoSawAlsoSaw,
                        ProductDetailViewOrder.Type.WhoSawAlsoBought,
                        ProductDetailViewOrder.Type.WhoBoughtAlsoBought,
                        ProductDetailViewOrder.Type.Accessories,
                        ProductDetailViewOrder.Type.Similar,
                        ProductDetailViewOrder.Type.Suggestions -> {
                            addRelatedProducts(detailViewOrders.title ?: "", detailViewOrders.type, detailViewOrders.isResumed)
                            frst[0]
                        }
                        ProductDetailViewOrder.Type.Gift -> frst[0] or addGift()
                        ProductDetailViewOrder.Type.Subscription -> frst[0] or addSubscription(!frst[0])
                        ProductDetailViewOrder.Type.Reminder -> frst[0] or addReminders(!frst[0])
                        // Only active entries pass the filter, so isActive is true here and the
                        // SizeBay buttons are always inflated.
                        ProductDetailViewOrder.Type.SizeBay -> frst[0] or addSizeButtons(detailViewOrders.isActive)
                        ProductDetailViewOrder.Type.InfiniteVitrine -> {
                            addInfiniteVitrine(views.infiniteScrollOrderBy)
                            frst[0]
                        }
                        ProductDetailViewOrder.Type.Availability -> {
                            addAvailableProduct()
                            frst[0]
                        }
                        ProductDetailViewOrder.Type.ConditionBar -> {
                            addConditionBar()
                            frst[0]
                        }
                        ProductDetailViewOrder.Type.TakeMoreForLess -> {
                            frst[0] or addTakeMoreForLess(!frst[0])
                        }
                        else -> frst[0]
                    }
                }
        // Runs after all sections exist, so widgets registered during addViews, such as the
        // freight widget and module notifies, receive the current SKU. createScreen sets
        // selectedSku before it calls addViews.
        setSelectedSku(selectedSku)
    }

    /**
     * Uses the first SKU marked available; when there is none, no widget is added.
     */
    private fun addAvailableProduct() {
        val selectedSkuId = product.skus.asSequence().find { sku -> sku.isAvailable }?.id

        selectedSkuId?.let { skuId ->
            val availableProductWidget = AvailableProductWidget(this, skuId)

            productContainer.addView(availableProductWidget)
        }
    }

    // Product detail screen: adds the product detail widgets
    // (description, gifts, kits, variations, freight and more) to the product container,
    // and builds the variation tree from the product's SKUs.
    override fun addGiftList(listToReturn: MutableList<ProductGift>) {

        // gift exists only after addGift has run for a Gift section, so a result that comes
        // without it is dropped. Only the first gift is shown, and the widget is appended at the
        // end of productContainer at the time of this call, not at the Gift section's position.
        gift?.let {

            if (listToReturn.isNotEmpty()) {

                it.setProductGift(listToReturn.first())
                it.visible()

                productContainer.addView(it)
            } else {
                it.gone()
            }
        }
    }

    private fun addTakeMoreForLess(pos: Boolean): Boolean {

        // Takes the first available SKU. The widget is added only when one exists, and the return
        // value feeds the separator flag in addViews.
        val skuId = product.skus.firstOrNull { it.isAvailable }?.id

        return if (skuId != null) {

            val takeMore = TakeMoreForLessWidget(this, skuId, pos)
            productContainer.addView(takeMore)
            true

        } else false

    }

    private fun addInfiniteVitrine(pos: Int) {

        // The list is given the product's category, the nested scroll view and the order-by value
        // from the configuration.
        productContainer.addView(MibevelInfiniteVitrine(this
                , fastGridProductImplement
                , product.category
                , scrollNested, pos))
    }

    private fun addDescription(pos: Boolean) : Boolean {
        val productDescription = MibevelProductDescription(this, pos)
        productDescription.setDescription(product)
        productContainer.addView(productDescription)

        return true
    }

    /**
     * Only creates the widget and requests gifts for the selected SKU's id and its first seller;
     * addGiftList adds the widget later. It returns true before any gift is known, so later
     * sections keep their separators even if no gift appears.
     */
    private fun addGift(): Boolean {
        gift = MibevelProductGift(this)
        presenter.getGifts(DTOGetGifts(selectedSku.id!!, product.quantity, selectedSku.sellers[0].Id))
        return true
    }


    private fun addSubscription(hideSeparator: Boolean) : Boolean {

        // Returns false when the subscription module has no instance or gives no view. A returned
        // view is added and registered for buy-button and SKU callbacks.
        val instance = SubscriptionProductDetailView.getInstance() ?: return false
        return instance
                .getProductDetailView(productContainer, product, hideSeparator)
                ?.also{
                    productContainer.addView(it)
                    registerViewsCallback(it)
                } != null

    }

    /**
     * Same flow as addSubscription for the reminders module, written as one expression: true only
     * when a view was produced and added.
     */
    private fun addReminders(hideSeparator: Boolean) = RemindersProductDetailView.getInstance()
            ?.getProductDetailView(productContainer, product, hideSeparator)
            ?.also{
                productContainer.addView(it)
                registerViewsCallback(it)
            } != null

    private fun addCalculateFreight(hideSeparator: Boolean): Boolean {

        // Freight is offered only for an available product. Otherwise nothing is added, and false
        // leaves separator hiding open for the next section.
        if (!product.isAvailability) {
            return false
        }

        MibevelProductFreight(this, product, hideSeparator).apply {
            // Added to baseWidgets so that setSelectedSku passes it each SKU selection and
            // deselection.
            baseWidgets.add(this)
            productContainer.addView(this)
        }

        return true
    }

    /**
     * Builds the option tree with one depth-first walk per SKU, keeping its frames on a stack. A
     * SKU may list several values for a variation, so each combination becomes a path. A missing
     * node is created with the first SKU that reaches it, that SKU's index, and an enabled flag
     * set when any of its sellers has quantity; a node reached again keeps what it got at
     * creation. Needs OrderedVarations to be non-empty, which setupVariations checks.
     */
    private fun createProductionVariationTree(product: Product) {

        // One level of the depth-first walk over a SKU's ordered variations
        class ForStack {
            lateinit var variation: OrderVariation
            var position: Int = 0
            /**
             * Tree node under which this level's values are looked up or attached.
             */
            var node: ProductVariationTree? = null
        }

        root = ProductVariationTree("root", OrderVariation())
        // The counter restarts with each build, since root is replaced.
        productVariationTreeSize = 0
        for (i in 0 until product.skus.size) {

            val stack = Stack<ForStack>()

            var forStack = ForStack().apply {
                this.variation = product.OrderedVarations[0]
                this.position = 0
                this.node = root
            }

            // A SKU without a variations map adds nothing.
            if (product.skus[i].variations != null) {
                while (true) {
                    // If the SKU has no values for this level's variation name, the rest of that
                    // SKU is abandoned.
                    if (product.skus[i].variations!![forStack.variation.name] == null || forStack.position > product.skus[i].variations!![forStack.variation.name]!!.size)
                        break

                    // All values at this level are done: return to the parent frame and advance to
                    // its next value. At the top level the SKU is finished.
                    if (forStack.position == product.skus[i].variations!![forStack.variation.name]!!.size) {
                        if (stack.size == 0)
                            break

                        forStack = stack.pop()
                        forStack.position++
                        continue
                    }

                    // Example: levels [Color, Size]; sku0 has Color [Blue] and Size [S], sku1 has
                    // Color [Blue] and Size [M]. sku0 creates Blue and S; sku1 finds Blue and then
                    // creates M under it, so the tree has three nodes and M holds sku1's index.
                    var newNode = forStack.node!!.getNode(product.skus[i].variations!![forStack.variation.name]!![forStack.position])
                    if (newNode == null) {
                        newNode = ProductVariationTree(product.skus[i].variations!![forStack.variation.name]!![forStack.position], forStack.variation)
                        newNode.parent = forStack.node
                        newNode.setSkuPosition(i)
                        newNode.setSku(product.skus[i])

                        // The node is enabled when any seller of its SKU has stock; the loop stops
                        // at the first one.
                        for (j in 0 until product.skus[i].sellers.size) {
                            if (product.skus[i].sellers[j].Quantity > 0) {
                                newNode.setEnabled(true)
                                break
                            }

                        }

                        forStack.node!!.addNode(newNode)
                        productVariationTreeSize++
                    }

                    // stack.size is the current depth. When a deeper level exists, the frame is
                    // pushed and the next frame starts at OrderedVarations[stack.size], under the
                    // node just found or created.
                    if (stack.size + 1 < product.OrderedVarations.size) {

                        stack.push(forStack)

                        forStack = ForStack().apply {
                            this.position = 0
                            this.node = newNode
                            this.variation = product.OrderedVarations[stack.size]
                        }

                        continue
                    }

                    // At the last level, move on to the next value of the same variation.
                    forStack.position++
                }
            }
        }
    }

    /**
     * Decides the variation area from the first SKU: a kit that is not a kit-look gets a kit
     * selector once kitItems are loaded, a plain product gets the variation widgets, and anything
     * else gets no view. isKitLook is only assigned at the end of createScreen, after addViews, so
     * during addViews that field is still false. The return value feeds the separator flag.
     */
    private fun addVariations(hideSeparator: Boolean) : Boolean {

        return when {
            product.skus[0].isKit && !product.skus[0].isKitLook -> {
                if(kitItems != null && kitItems!!.isNotEmpty())
                    // Without loaded kit items nothing is added here. setKitProducts calls this
                    // again when the items are set, and the selector is then appended at the end
                    // of productContainer.
                    productContainer.addView(MibevelProductKit(context, kitItems!!,  object : ProductKitListener {
                        override fun onClickSku(position: Int, sku: Sku) {

                            // The total is recomputed only when the picked SKU's first-seller
                            // price differs. Example: items priced at 10 and 20; picking a SKU at
                            // 25 for item 1 replaces its sellers and shows 10 + 25 = 35.
                            if (kitItems!![position].skus[0].sellers[0].Price != sku.sellers[0].Price) {

                                kitItems!![position].skus[0].sellers = sku.sellers

                                price.text = PriceFormatter.format(kitItems!!.fold(0f) { total, item -> total + item.skus[0].sellers[0].Price })

                            }

                            // skusKit is indexed by kit position. The list is grown up to the
                            // position with placeholders, and the slot at the position is replaced.
                            while (skusKit.size <= position)
                                skusKit.add(sku)

                            skusKit[position] = sku
                            chosenKitPositions.add(position)

                        }
                    }))

                // Returns whether the product has more than one SKU, whether or not the kit
                // selector was added.
                product.skus.size > 1
            }
            !isKitLook && !product.skus[0].isKit -> setupVariations(hideSeparator)
            else -> product.skus.size > 1
        }
    }

    /**
     * Creates one widget per ordered variation, builds the option tree and runs a first update
     * from level 0. The return value tells addViews whether later sections should keep their
     * separators.
     */
    private fun setupVariations(hideSeparator: Boolean): Boolean {

        // Se tiver o selector, não monta as variações
        if (hasSkusVariationsSelector(product)) {
            return false
        }

        // Verifica se tem variação
        if (product.variations == null || product.variations.isEmpty()) {
            return false
        }

        // Verifica se possui alguma ordenação para a variação
        if (product.OrderedVarations == null || product.OrderedVarations.size == 0) {
            Log.e(localClassName, "Possui variação, mas não possui ordenação!")
            return false
        }

        variations = arrayOfNulls(product.OrderedVarations.size)

        // Garante que as variações estejam ordenadas na hora de montar o array
        product.OrderedVarations.sort()

        // The tree has to be built after the sort, because its levels follow the OrderedVarations
        // order.
        createProductionVariationTree(product)

        // Somente a primeira variação adicionada pode esconder o separador
        var hasVariation = false
        for (i in product.OrderedVarations.indices) {
            when (product.OrderedVarations[i].type) {
                2 -> {
                    // Each widget gets this activity as listener and its index i, which comes back
                    // through updateSelection to fix levels 0 to i.
                    variations[i] = MibevelProductVariationColor(
                        this,
                        product.realId,
                        product.OrderedVarations[i],
                        this,
                        i,
                        true,
                        false,
                        !hasVariation && hideSeparator
                    )
                    hasVariation = true

                    productContainer.addView(variations[i])
                }
                1 -> {
                    variations[i] = MibevelProductVariationSize(
                        this, product.OrderedVarations[i],
                        this, i, true, false,
                        !hasVariation && hideSeparator,
                        0,
                        true
                    )
                    hasVariation = true
                    productContainer.addView(variations[i])
                }
                0 -> {
                    variations[i] = MibevelProductVariationDefault(
                        this, product.OrderedVarations[i],
                        this, i, true, false,
                        !hasVariation && hideSeparator
                    )
                    hasVariation = true
                    productContainer.addView(variations[i])
                }
            }
        }

        // A product opened from a cart line starts with the options of the line's SKU chosen.
        product.skus.find { it.id == intent.getStringExtra(OPEN_PRODUCT_BY_SKU_ID) }?.variations?.let { chosen ->
            variations.forEachIndexed { i, variation -> variation?.setSelected(chosen[product.OrderedVarations[i].name]?.firstOrNull()) }
        }

        // With canShowSingleVariation on, updateAllVariations is told not to hide single-value
        // levels.
        val showAllSize = !StoreConfig.getBoolean(ConfigurationEnum.canShowSingleVariation)
        // Level 0 is the first open level; firstTimeUpdateVariations keeps this first pass from
        // rebuilding the image pager.
        updateAllVariations(0, showAllSize, product)

        // With notify-me hidden, or every SKU available, the result is whether there is more than
        // one SKU. Otherwise the notify-me widget is appended and true is returned.
        return if (StoreConfig.getBoolean(ConfigurationEnum.hideNotifyMe) || !hasSkuUnavailable()) {
            product.skus.size > 1
        } else {
            productContainer.addView(
                MibevelNotifyMe(
                    this,
                    product,
                    false
                )
            )
            true
        }
    }

    /**
     * addViews only passes active entries, so the button layout is inflated here; its buttons stay
     * hidden until showSizebayButtons decides.
     */
    private fun addSizeButtons(active: Boolean): Boolean {
        if (active) {
            val btnLayout =
                LayoutInflater.from(this.context).inflate(R.layout.widget_product_sizebay_buttons, null)
            productContainer.addView(btnLayout)
            return true
        }
        return false
    }

    override fun showSizebayButtons(sizeBayResult: SizeBayResult) {
        // Returns when the SizeBay layout was never inflated. Otherwise both listeners are set,
        // but a button becomes visible only when its URL exists and its flag in the sizeBay
        // configuration is true, with missing flags counting as false. The separator shows if
        // either button does.
        val btnVfr = productContainer.findViewById<Button>(OL.id.virtual_fit) ?: return
        val btnCharts = productContainer.findViewById<Button>(OL.id.measurement_chart)
        val productContainerDiv =
            productContainer.findViewById<View>(OL.id.product_sizebay).findViewById<View>(R.id.product_separator)
        val sizeBayValue: JsonObject? = StoreConfig.getJson(ConfigurationEnum.sizeBay)
        val showCharts = sizeBayValue?.get("showCharts")?.asBoolean ?: false
        val showVfr = sizeBayValue?.get("showVfr")?.asBoolean ?: false

        btnVfr.setOnClickListener { openWebView(sizeBayResult.virtualFittingURL) }
        btnCharts.setOnClickListener { openWebView(sizeBayResult.sizechartURL) }

        if (sizeBayResult.sizechartURL != null && showCharts) {
            btnCharts.visibility = View.VISIBLE
            productContainerDiv.visibility = View.VISIBLE
        }
        if (sizeBayResult.virtualFittingURL != null && showVfr) {
            btnVfr.visibility = View.VISIBLE
            productContainerDiv.visibility = View.VISIBLE
        }
    }

    private fun addConditionBar(): Boolean {
        productContainer.addView(ConditionProductWidget(this, product))
        return true
    }

    private fun openWebView(url: String?) {
        RedirectController.redirect(context, ModuleName.SIZEBAY, url)
    }

    /**
     * Verifica se existe algum Sku indisponível
     */
    private fun hasSkuUnavailable(): Boolean {
        // True as soon as one SKU is not available; an empty list gives false.
        for (i in product.Skus.indices) {
            if (!product.Skus[i].isAvailable) {
                return true
            }
        }

        return false
    }

    /***
     * Verifica se uma determinada sku é válida!
     * @param sku Object The Sku object check availability.
     */
    private fun isAvailable(sku: Sku?): Boolean {
        // Checks the first seller only: it must exist and have a positive quantity and a positive
        // price. Example: quantity 0 at price 10 is unavailable, and so is null.
        return sku != null &&
                !(sku.sellers.isEmpty() || sku.sellers[0].Quantity <= 0 || sku.sellers[0].Price <= 0)
    }

    /**
     * Nothing is added without ordered specifications, and false leaves separator hiding open for
     * the next section.
     */
    private fun addSpecifications(hideSeparator: Boolean): Boolean {
        if (product.OrderedSpecification == null || product.OrderedSpecification.isEmpty()) {
            return false
        }

        productContainer.addView(
            MibevelSpecification(
                this,
                hideSeparator,
                product.OrderedSpecification
            )
        )

        return true
    }

    /*  ATUALIZAÇÃO DO PRODUCT VARIATION */

    private fun updateAllVariations(
        orderOffset: Int,
        canHideSingleVariation: Boolean,
        product: Product
    ) {
        // orderOffset is the number of levels already fixed. The walk follows each widget's
        // selected value from root through those levels and stops early at a value with no node,
        // leaving treeTmp at the deepest node reached.
        var treeTmp = root
        var tmp: ProductVariationTree?

        var index = 0
        while (index < orderOffset && index < product.OrderedVarations.size) {
            tmp = treeTmp.getNode(variations[index]!!.getSelected())
            if (tmp == null) {
                break
            }
            index++
            treeTmp = tmp
        }

        // Rebuilds the image pager for the SKU recorded on treeTmp, except on the first call.
        if(!firstTimeUpdateVariations){
            createViewPager(product.skus[treeTmp.skuPosition])
        }
        firstTimeUpdateVariations = false

        /*  CASO SEJA O FIM E AS VARIAÇÕES ESTEJAM OK */
        /*  SETA O PREÇO E SKU SELECIONADO */
        if (orderOffset == product.OrderedVarations.size) {
            setSelectedSku(treeTmp.sku)
            selectedSkuVariation = treeTmp.sku
            showSku(selectedSku)
        }
        /*  CASO CONTRÁRIO FINALIZA A SKU E QUANTITY */
        else {
            // Fewer than all levels are fixed: widgets get a deselection while selectedSku keeps
            // its last value.
            setSelectedSku(null)
        }

        /*  ADICIONA A ARVORE PARA O PROXIMO NÍVEL  */
        val treeSameLine: MutableList<ProductVariationTree> = ArrayList()
        treeSameLine.add(treeTmp)
        var treeGroupAddPosition: Int

        // Sized to the whole tree so that any level's nodes fit; on the first level, the slots
        // after the last node stay null.
        val treeGroupAdd: Array<ProductVariationTree?> = arrayOfNulls(productVariationTreeSize)
        for (treeIndex in orderOffset until product.OrderedVarations.size) {
            // Only the first open level previews a price: the first available child found there is
            // passed to setPrices.
            var hasAvailable = treeIndex != orderOffset
            treeGroupAddPosition = 0

            // indices is taken once per level, so nodes added during this level are visited in the
            // next one. Nodes left over from earlier levels stay in the list and drop out at the
            // checks below.
            for (i in treeSameLine.indices) {
                // Pula se não tem nenhuma arvore neste nível
                if (treeSameLine[i].childsSize == 0) continue

                // Pula se atual item variação esta diferente do variação procurada
                if (!treeSameLine[i].getNode(0).type.equals(product.OrderedVarations[treeIndex]))
                    continue

                val treeGroupSize = treeSameLine[i].childsSize
                for (k in 0 until treeGroupSize) {

                    /*  SOMENTE NO NÍVEL ATUAL E CASO AINDA NÃO
                        TENHA ENCONTRADO UM DISPONÍVEL */
                    if (!hasAvailable) {
                        if (isAvailable(treeSameLine[i].getNode(k).sku)) {
                            setPrices(treeSameLine[i].getNode(k).sku)
                            hasAvailable = true
                        }
                    }

                    treeGroupAdd[treeGroupAddPosition++] = treeSameLine[i].getNode(k)
                    treeSameLine.add(treeSameLine[i].getNode(k))
                }
            }

            // Example with [Color, Size]: picking a color calls this with offset 1, which walks to
            // that color, deselects the SKU and fills Size from its children. Picking a size then
            // calls it with offset 2, which reaches the leaf and selects its SKU. After a
            // recursive call this pass stops, because the recursion has already handled the
            // remaining levels.
            if (variations[treeIndex] != null) {
                // Se retornar que atualizou a lista, ele ira atualizar todos os filhos
                if (variations[treeIndex]!!.updateList(
                        treeGroupAdd,
                        treeIndex == orderOffset && canEnableVariation,
                        canHideSingleVariation,
                        true,
                        product.ImageColorsPerVariation
                    )
                ) {
                    updateAllVariations(orderOffset + 1, canHideSingleVariation, this.product)
                    return
                }
            }
        }
    }

    private fun addProductRating(hideSeparator: Boolean): Boolean {
        return if (StoreConfig.getBoolean(shouldShowProductRatingOverall)) {
            productContainer.addView(MibevelRatingProductList(this, product, hideSeparator))
            true
        } else {
            false
        }
    }

    /**
     * Appends a related-product list set up with the section's title, type and resumed flag; it
     * does not change the separator flag.
     */
    private fun addRelatedProducts(title: String, type: Int, isResumed: Boolean) {
        val relatedProductRequest = RelatedProductRequest()
        relatedProductRequest.title = title
        relatedProductRequest.productId = product.realId.toInt()
        relatedProductRequest.type = type
        relatedProductRequest.isResumed = isResumed

        productContainer.addView(MibevelRelatedProductList(this, fastGridProductImplement, relatedProductRequest))
    }

    private fun configFavorite() {
        val hasFavoriteButton = StoreConfig.getBoolean(hasFavorite)
        if (hasFavoriteButton) {
            favorite.visibility = View.VISIBLE
            FavoriteCheckboxHelper.init(this, favorite, product)
        } else {
            favorite.visibility = View.GONE
        }
    }

    /**
     * Re-runs the favorite checkbox setup; createScreen calls it even when the checkbox is hidden.
     */
    private fun fillFavorite() = FavoriteCheckboxHelper.init(this, favorite, product)

    /**
     * Marks the matching SKU as selected and refreshes every SKU-dependent label: prices, seller,
     * reference code, complement name and EAN.
     */
    private fun showSku(sku: Sku) {
        for (i in product.skus.indices) {
            if (product.skus[i].id != null && product.skus[i].id == sku.id) {
                product.skus[i].isSelected = true
            }
        }
        setPrices(sku)

        updateSellerDescription(sku)

        updateRefCod(sku)
        updateComplementName(sku)
        updateEan(sku)
    }

    /**
     * Three states. Retail-store-only keeps the button's enabled state and only changes the label,
     * to the configured text or a default. Available sets a choose or buy label depending on the
     * SKU selector and enables the button. Otherwise the quantity stepper is hidden and a disabled
     * gray "unavailable" button is shown. Module views then hear the availability.
     */
    private fun updateBuyButtonState() {
        if (isRetailStoreOnly(product)) {
            val configRetailStoreDialog = StoreConfig
                .getJson(configRetailStoreAlert)?.let { Gson().fromJson(it, ConfigRetailStoreDialog::class.java) }
            configRetailStoreDialog?.pdpButtonText?.let {
                buyButton.text = it
            } ?: run {
                buyButton.text = getString(R.string.label_product_retail_store_only)
            }
        } else if (product.isAvailability) {
            if (hasSkusVariationsSelector(product)) {
                buyButton.setText(R.string.label_product_choose)
            } else {
                buyButton.setText(R.string.label_buy)
            }

            buyButton.isClickable = true
            buyButton.isEnabled = true
            buyButton.setColor(3)
        } else {
            buyQuantityButton.visibility = View.GONE
            buyButton.visibility = View.VISIBLE
            buyButton.setText(R.string.label_product_unavailable)
            buyButton.isClickable = false
            buyButton.isEnabled = false
            buyButton.setCustomColor(ContextCompat.getColor(this, R.color.gray))
        }

        buyButtonChangeNotifies.forEach {
            it.changeBuyButton(product.isAvailability)
        }
    }

    /**
     * Does nothing for a null SKU. Prices come from the first seller; an unavailable product, or a
     * zero price or list price, shows the out-of-stock text instead.
     */
    private fun setPrices(sku: Sku?) {
        if (sku != null) {
            if (product.Availability && sku.sellers[0].Price > 0 && sku.sellers[0].ListPrice > 0) {
                // Discount percentage of the price relative to the list price
                if ((100 * (1 - (sku.sellers[0].Price / sku.sellers[0].ListPrice))).roundToInt() > 0) {
                    discountLayout.visibility = View.VISIBLE
                } else {
                    discountLayout.visibility = View.GONE
                }
                // Example: Price 80 and ListPrice 100 give a discount of 20, a shown price of 80
                // and a struck-through 100. With Price 99.6 the rounded discount is 0, so the
                // badge is hidden, but the list price is still struck through because the price is
                // lower.
                if (!(sku.sellers[0].Price == sku.sellers[0].ListPrice || sku.sellers[0].Price > sku.sellers[0].ListPrice)) {
                    discountLayout.discount = Math.round(100 * (1 - (sku.sellers[0].Price / sku.sellers[0].ListPrice)))

                    // A special price replaces the shown price, and its description fills the slip
                    // label.
                    if (sku.sellers[0].SpecialPrice != null) {
                        slipLabel.visibility = View.VISIBLE
                        slipLabel.text = sku.sellers[0].SpecialPrice.descriptionProductPage
                        price.text = PriceFormatter.format(sku.sellers[0].SpecialPrice.price!!)
                    } else {
                        price.text = PriceFormatter.format(sku.sellers[0].Price)
                    }
                    listPrice.text = PriceFormatter.format(sku.sellers[0].ListPrice)
                    listPrice.paintFlags = listPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                    listPrice.visibility = View.VISIBLE
                } else {
                    if (product.Availability) {
                        price.text = PriceFormatter.format(sku.sellers[0].Price)
                        listPrice.visibility = View.GONE
                    } else {
                        price.setText(R.string.error_product_out_of_stock)
                        listPrice.visibility = View.GONE
                    }
                }

                val installment = sku.sellers[0].BestInstallment

                // Installments show only when config does not hide them and there is more than
                // one. Example: 3 payments of 33.33 give the "up to" label with 3 and the
                // formatted value. The page-specific label is used instead only when it is present
                // and alternative prices are off.
                if (!StoreConfig.getBoolean(hideInstallmentInProductDetail) && installment != null && installment.count > 1) {
                    val value = PriceFormatter.format(installment.value)
                    val customInstallmentLabel = {
                        if (installment.installmentLabelProductPage != null && !showAlternativePrices)
                            String.format(
                                getString(R.string.product_custom_installment_value),
                                installment.installmentLabelProductPage,
                                installment.count,
                                value
                            )
                        else
                            getString(R.string.label_installments_up_to, installment.count, value)
                    }()
                    installments.text = customInstallmentLabel
                    installments.setTextColor(mibevelTheme.installmentPriceColor.formattedColor)
                    installments.visibility = View.VISIBLE

                } else if (StoreConfig.getBoolean(shouldShowWeightOfProduct) &&
                    sku.measurementUnit != null &&
                    sku.measurementPrice > 0
                ) {
                    // When there is no installment line, a price per measurement unit can take its
                    // place, provided it is configured and both the unit and the price are set.
                    installments.text = getString(R.string.format_something_by_unit_type,
                        PriceFormatter.format(sku.measurementPrice), sku.measurementUnit)
                    installments.setTextColor(mibevelTheme.mibevelColor.formattedColor)
                } else {
                    // invisible rather than gone keeps the label's space in the layout.
                    installments.invisible()
                }
                if (showAlternativePrices) {
                    showDifferentPricesLayout(sku)
                } else {
                    listPrice.setMargin(0, 0, 0, 2)
                    price.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
                }
            } else {
                price.setText(R.string.error_product_out_of_stock)
                listPrice.visibility = View.GONE
            }
        }
    }

    /**
     * Alternative-price layout: the main price becomes the discounted cash price, the slip label
     * shows the full seller price, the list price is hidden and any in-store price is added.
     */
    private fun showDifferentPricesLayout(sku: Sku) {
        productLayoutCoordinator?.setMargin(0, 0, 0, 32)
        totalTitleTv.text = getString(R.string.cash_price)
        totalTitleTv.textSize = 12f

        txtPricePn?.setMargin(0, 6, 0, 6)
        updatePriceWithDiscount(sku)
        txtPricePn?.visible()
        slipLabel.visible()
        slipLabel.setMargin(0, 0, 0, 4)
        slipLabel.setTypeface(null, Typeface.BOLD)
        slipLabel.text = getString(R.string.price_pn, PriceFormatter.format(sku.sellers[0].Price))
        slipLabel.setTextColor(ContextCompat.getColor(context, br.com.mibevel.base.R.color.blackColor))
        listPrice.gone()
        showPriceInStore()

    }
    /**
     * Uses the first tearse entry's first effect parameter as a percentage. Example: Price 200 and
     * a value of "10" give 180. With no entries, the price text from setPrices stays; a
     * non-numeric value makes toFloat throw.
     */
    private fun updatePriceWithDiscount(sku: Sku) {
        if (sku.sellers[0].tearse.isNotEmpty()) {
            val discount = sku.sellers[0].tearse.first().effect.parameters.first().value.toFloat()
            price.text = PriceFormatter.format(sku.sellers[0].Price - (sku.sellers[0].Price * (discount / 100)))
            price.setTypeface(null, Typeface.BOLD)


        }
    }

    private fun showPriceInStore() {
        // The in-store price comes from the specification with this name; brackets are stripped
        // from its first value before formatting. With no value, the store views stay as laid out.
        val priceAltText = product.Specifications["Preço Loja"]
        if (priceAltText != null && priceAltText.isNotEmpty()) {
            val priceAltTextfinal = priceAltText.first().toString().replace("[", "")
                .replace("]", "")
            txtpriceStore?.text = PriceFormatter.format_2(priceAltTextfinal)
            txtpriceStore?.visible()
            txtViewLabelStore?.visible()
            txtpriceStore?.setMargin(0, 0, 0, 4)
            txtViewLabelStore?.setMargin(0, 0, 0, 4)
        }

    }

    /**
     * Called by the quantity dialog that addProductToCart opens with this activity as listener;
     * the dialog's SKU replaces selectedSku before the add.
     */
    override fun onSelected(product: Product, sku: Sku, quantity: Int) {
        selectedSku = sku
        addProducts(product, quantity)
    }

    /**
     * index is the widget that changed, so levels 0 to index are treated as fixed; single-value
     * levels are not hidden on these updates.
     */
    override fun updateSelection(index: Int, variationsInCheck: HashMap<Int, String>) {
        updateAllVariations(index + 1, false, product)

    }

    /**
     * Hidden when no label is configured or the SKU has no sellers. Otherwise the text reads
     * "label: seller", with the first seller's name coloured in the primary button color; a null
     * SKU leaves only the label.
     */
    private fun updateSellerDescription(sku: Sku?) {
        val description = StoreConfig.getString(ConfigurationEnum.sellerDescriptionBy)
        if(description.isNullOrEmpty() || sku?.sellers?.isEmpty() == true){
            sellerNameContainer.visibility = View.GONE
            return
        }

        sellerNameContainer.visibility = View.VISIBLE

        val spannableStringBuilder = SpannableStringBuilder()
        val colorHighlight = ForegroundColorSpan(mibevelTheme.buttonPrimaryColor.formattedColor)
        spannableStringBuilder.append(description)
        spannableStringBuilder.append(": ")
        sku?.let { spannableStringBuilder.append(sku.sellers[0].Name, colorHighlight) }
        sellerDescriptionBy.text = spannableStringBuilder
    }

    /**
     * Shown only when enabled and the SKU has a RefId entry (matched ignoring case) with a
     * non-empty value; with several matches, the last one wins. The text is the configured label
     * followed by ": id", or a string resource when no label is set.
     */
    private fun updateRefCod(sku: Sku?) {
        var hasRef = false
        if (StoreConfig.getBoolean(ConfigurationEnum.hasReferenceId)) {


            if (sku!!.referenceId != null) {
                val referenceId = sku.referenceId!!

                if (!referenceId.isEmpty()) {
                    var id = ""
                    for (refId in referenceId) {
                        if (refId.key.equals("RefId", true)) {
                            hasRef = true
                            id = refId.value ?: ""
                        }
                    }

                    if (TextUtils.isEmpty(id)) {
                        hasRef = false
                    } else {
                        cod.visibility = View.VISIBLE
                        val productReferenceId =
                            StoreConfig.getString(ConfigurationEnum.customProductReferenceIdText)
                        if (TextUtils.isEmpty(productReferenceId)) {
                            cod.text = getString(R.string.cod_ref, id)
                        } else {
                            cod.text = "$productReferenceId: $id"
                        }
                    }


                }
            }
        }

        if (!hasRef) {
            cod.visibility = View.GONE
        }
    }


    /**
     * Shown only when EAN display is enabled and the SKU's EAN is non-empty.
     */
    private fun updateEan(sku: Sku?) {
        var hasEan = false
        if (StoreConfig.getBoolean(ConfigurationEnum.hasEan)) {
            if (!TextUtils.isEmpty(sku!!.ean)) {
                hasEan = true
            }
        }

        if (hasEan) {
            ean.visibility = View.VISIBLE
            ean.text = getString(R.string.ean, sku!!.ean)
        } else {
            ean.visibility = View.GONE
        }
    }

    private fun updateComplementName(sku: Sku?) {
        if (StoreConfig.getBoolean(ConfigurationEnum.hasShowProductComplementName)) {
            complement?.visible()
            complement?.text = sku?.complementName
        } else {
            complement?.gone()
        }
    }

    /**
     * Hidden unless a reference label is configured and the product has a reference.
     */
    private fun updateProductReference(product: Product?) {
        val reference = StoreConfig.getString(ConfigurationEnum.productReference)
        if (reference == null || product!!.productReference == null) {
            productReference.visibility = View.GONE
        } else {
            productReference.visibility = View.VISIBLE
            productReference.text = getString(
                R.string.mibevel_store_product_reference,
                reference,
                product.productReference
            )
        }
    }

    /**
     * Checks in this order: a kit-look opens its own screen; a SKU selector with variations opens
     * the SKU list; otherwise a retail-store-only product asks for confirmation in a dialog before
     * addProductToCart. If the SKU list cannot open, the cart path runs.
     */
    private fun buyProduct() {
        if (isKitLook) {
            redirectToKitLook()
        } else {
            if (hasSkusVariationsSelector(product) && redirectToProductSkuList()) {
                return
            } else {
                if (isRetailStoreOnly(product)) {
                    ProductRetailStoreOnlyDialog.showRetailStoreOnlyAlert(context) { addProductToCart() }
                } else {
                    addProductToCart()
                }
            }
        }
    }

    private fun addProductToCart() {
        // Caso a variação não tenha sido selecionada previamente, deveria usar a primeira Sku
        // selecionada por default
        if (product.OrderedVarations == null || product.OrderedVarations.size == 0)
            // Without ordered variations, the first SKU is used.
            setSelectedSku(product.skus[0])

        // With quantity choice on, any open dialog is dismissed and a new one reports back through
        // onSelected. Otherwise one unit is added straight away behind a loading dialog.
        if (StoreConfig.getBoolean(ConfigurationEnum.hasSelectQuantity)) {
            chooseDialog?.dismiss()
            chooseDialog = ChooseQuantitySkuDialog.create(
                this,
                this,
                product,
                ChooseQuantitySkuDialog.Type.CART,
                this.selectedSku
            )
            chooseDialog!!.show()
        } else {
            Methods.setEvent(product.id, this, 8)

            showLoadingDialog()
            addProducts(product, 1)
        }
    }

    private fun redirectToKitLook() {
        // The original Product extra is forwarded unchanged.
        val beeKid = intent.getStringExtra("Product")
        val intent = Intent(this, KitLookActivity::class.java)
        intent.putExtra("Product", beeKid)
        startActivity(intent)
    }

    /**
     * Needs the product to have variations; otherwise it returns false and the caller falls back
     * to the cart. The product travels as JSON, and the notification begun here is closed in
     * onActivityResult.
     */
    private fun redirectToProductSkuList(): Boolean {

        if (product.variations != null && product.variations.isNotEmpty()) {
            helper.getProductNotification().beginAddProduct()

            val intent = Intent(this, ProductSkuListActivity::class.java)
            val json = Gson().toJson(product)
            intent.putExtra("ExtraProduct", json)
            startActivityForResult(intent, CHOOSE_SKU_REQUEST)
            addProductManager = null
            return true
        }
        return false
    }

    private fun showDialogOnBuyError() {
        val dialog = MibevelDialog(this, MibevelDialog.Type.ERROR)
        dialog.setTitle(R.string.title_oops)
        dialog.setDescription(R.string.label_choose_model)
        dialog.setOkText(android.R.string.ok)
        dialog.show()
    }

    /**
     * Kits whose items offer a choice of variation go through addProductKit with one SKU per
     * position; everything else adds selectedSku. On both paths success sets RESULT_OK and
     * finishes, failure dismisses the loading dialog and shows the error, and the manager
     * reference is dropped so the next call fetches it again.
     */
    private fun addProducts(product: Product, quantity: Int) {
        // True when any kit item has a SKU whose variation lists more than one value.
        val hasSkuVariationOnKit = this.kitItems?.any { it.skus.any { it.variations?.any { it.value.size > 1 } == true } }

        if (this.addProductManager == null) this.addProductManager = CartProductManager.getInstance()

        if (this.kitItems?.isNotEmpty() == true && hasSkuVariationOnKit == true) {
            // Example: three kit items with picks at positions 0 and 2. skusKit has grown to three
            // entries with a placeholder at 1, but chosenKitPositions has only two, so the error
            // dialog is shown.
            if (skusKit.isNotEmpty() && this.skusKit.size == this.kitItems!!.size && chosenKitPositions.size == this.kitItems!!.size) {
                this.addProductManager!!.addProductKit(this.kitItems!!, skusKit, quantity, object : ServiceObserver<Cart>(Cart::class.java) {
                    override fun onSuccess(result: Cart) {
                        this@ProductActivity.setResult(Activity.RESULT_OK)
                        finish()
                    }

                    override fun onError(error: MibevelError) {
                        dismissLoadingDialog()
                        this@ProductActivity.showError(error)
                    }
                }, "product_detail")
            } else {
                // Preencher o aviso no dialog
                this.showDialogOnBuyError()
                this.dismissLoadingDialog()
            }

            this.addProductManager = null

        } else {
            // Blocks the add when no full combination was picked, there are several SKUs and
            // canShowSingleVariation is on.
            if (this.selectedSkuVariation == null && product.skus.size > 1 && StoreConfig.getBoolean(ConfigurationEnum.canShowSingleVariation)) {
                this.showDialogOnBuyError()
                this.dismissLoadingDialog()
            } else {
                this.addProductManager!!.addProduct(product, selectedSku, quantity, object : ServiceObserver<Cart>(Cart::class.java) {
                    override fun onSuccess(result: Cart) {
                        this@ProductActivity.setResult(Activity.RESULT_OK)
                        finish()
                    }

                    override fun onError(error: MibevelError) {
                        this@ProductActivity.dismissLoadingDialog()
                        this@ProductActivity.showError(error)
                    }
                }, "product_detail")
            }
            this.addProductManager = null
        }
    }

    /**
     * Does nothing unless the shopping-list module provides the add interface, and the module may
     * also refuse through doIfCanAddProduct. The quantity dialog's choice becomes selectedSku, and
     * a successful add reloads the lists, sets RESULT_OK and closes the screen.
     */
    private fun addToList() {

        val shoppingListInterface = Controller.createObjectJava(ModuleName.SHOPPING_LIST, "addToShoppingList")
        if (shoppingListInterface is ShoppingListAddProductInterface) {

            shoppingListInterface.doIfCanAddProduct(this) {
                val dialog = ChooseQuantitySkuDialog.create(this, null, product, ChooseQuantitySkuDialog.Type.SHOPPING_LIST)

                // The dialog is created without a listener and then given this one, so its
                // confirmation comes here and not to onSelected.
                dialog.setListener(object : ChooseQuantitySkuDialog.Listener {
                    override fun onQuantityConfirmed(product: Product?, sku: Sku?, quantity: Int?, type: ChooseQuantitySkuDialog.Type?, listId: String) {
                        selectedSku = sku!!

                        // show the loading dialog
                        showLoadingDialog()

                        //add a product to list
                        shoppingListInterface.addToShoppingList(this@ProductActivity, product!!, sku, quantity!!, object : ServiceObserver<ShoppingList>(ShoppingList::class.java) {
                            override fun onSuccess(result: ShoppingList) {
                                // dismiss the dialog loading
                                dismissLoadingDialog()

                                // refresh the data
                                shoppingListInterface.loadShoppingList()

                                // close the product screen
                                setResult(Activity.RESULT_OK)
                                finish()
                            }

                            override fun onError(error: MibevelError) {
                                // dismiss the loading dialog
                                dismissLoadingDialog()

                                // show the error message
                                showError(error)
                            }

                        }, product, listId)
                    }
                })
                dialog.show()
            }
        }
    }

    /**
     * Each favorite event re-initialises the checkbox for the current product; events arrive only
     * between onStart and onStop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: FavoriteManager.FavoriteEvent) = FavoriteCheckboxHelper.init(this, favorite, this.product)

    override fun onStart() {
        super.onStart()
        // Registration is paired with the unregister in onStop, so the subscriber is added once
        // per start.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Collapses the app bar and scrolls to the first variation widget with no selection; null
     * slots are skipped, and nothing moves when every widget has a selection. variations must have
     * been assigned by setupVariations.
     */
    override fun scrollToVariations() {
        for (variation in variations) {
            if (variation == null) {
                continue
            }

            if (TextUtils.isEmpty(variation.selected)) {
                this.appBarLayout.setExpanded(false)
                val scroll = findViewById<NestedScrollView>(R.id.scroll)
                scroll.smoothScrollTo(0, variation.top)
                break
            }
        }
    }

    override fun scrollToVariationsWithDialog() {
        scrollToVariations()
        showDialogOnBuyError()
    }

    /**
     * A null SKU keeps selectedSku but sends onDeselectSku to each base widget and null to each
     * SKU-change notify; a non-null SKU is stored and sent to both.
     */
    private fun setSelectedSku(sku: Sku?) {
        sku?.let {
            this.selectedSku = it
        }

        for (baseWidget in baseWidgets) {
            sku
                ?.let { baseWidget.onSelectSku(product, it) }
                ?: run { baseWidget.onDeselectSku(product) }
        }

        for (skuChangeNotify in skuChangeNotifies) {
            skuChangeNotify.onSkuChange(product, sku)
        }
    }

    private fun registerViewsCallback(baseProductVariation: View) {

        // A view can implement both interfaces and then ends up in both lists.
        if (baseProductVariation is ProductActivityBuyButtonChangeNotify) {
            buyButtonChangeNotifies.add(baseProductVariation)
        }

        if (baseProductVariation is ProductActivitySkuChangeNotify) {
            skuChangeNotifies.add(baseProductVariation)
        }

    }

    /**
     * Called from createScreen and from both callbacks passed to changeCartQuantity. The stepper
     * stays indeterminate until the quantity read from the cart is applied.
     */
    internal fun updateBuyButtonQuantity() {
        this.buyQuantityButton.setIndeterminate()
        // read the cart quantity off the main thread, then update the button on it
        CoroutineScope(Dispatchers.IO).launch {
            val quantity = fastGridProductImplement.getProductQuantityInCart(product)
            withContext(Dispatchers.Main) {
                updateBuyButtonQuantityOnMain(this@ProductActivity, quantity)
            }
        }
    }

    override fun showErrorReturn(error: MibevelError) {
        dismissLoadingDialog()
        // Codes -1, -2 and -3 map to the unexpected, no-connection and generic retry messages; any
        // other code shows the error's own message.
        when (error.code) {
            -1   -> Toast.makeText(this, getString(R.string.error_message_unexpected), Toast.LENGTH_LONG).show()
            -2   -> Toast.makeText(this, getString(R.string.error_message_no_connection), Toast.LENGTH_LONG).show()
            -3   -> Toast.makeText(this, getString(R.string.message_generic_error_try_again), Toast.LENGTH_LONG).show()
            else -> Toast.makeText(this, error.message, Toast.LENGTH_LONG).show()
        }

    }

    /**
     * True only when the module object implements the add interface and reports itself enabled.
     */
    private fun isShoppingListEnabled(): Boolean {
        val shoppingListInterface = Controller.createObjectJava(ModuleName.SHOPPING_LIST, "addToShoppingList")

        return shoppingListInterface is ShoppingListAddProductInterface && shoppingListInterface.isEnabled
    }

    private fun getCartManager(): CartRepository = CartRepository.getInstance()

    /**
     * Reads a list of variation names; when none is configured, the result is false. A true result
     * needs more than one SKU and either "*" in the list or a name that appears in
     * product.variations. Example: a list with one name the product has and three SKUs gives true;
     * the same list with one SKU gives false.
     */
    private fun hasSkusVariationsSelector(product: Product?): Boolean {
        val configEnableSkusVariation = StoreConfig.getObjectAny(ConfigurationEnum.enableSkusVariation) as List<String>? ?: return false
        val hasSkuOfConfigEnableSkusVariation = product!!.variations.any { configEnableSkusVariation.contains(it) }

        return (configEnableSkusVariation.contains("*") && product.skus.size > 1) || (hasSkuOfConfigEnableSkusVariation && product.skus.size > 1)
    }

    /*
     * Product detail screen: buy buttons, image pager and its sizing,
     * rating display and the retail-store check.
     */
    override fun createScreen(produto: Product) {
        // The quantity stepper replaces the buy button only when enabled and the product has
        // exactly one SKU that is not a kit. Each change goes to the cart, and both callbacks
        // refresh the stepper.
        if (StoreConfig.getBoolean(ConfigurationEnum.shouldShowMutableQuantityButton) &&
                produto.skus != null &&
                produto.skus.size == 1 &&
                !produto.skus[0].isKit) {
            buyQuantityButton.visibility = View.VISIBLE
            buyButton.visibility = View.GONE
            buyQuantityButton.setOnQuantityChanged(object : MutableQuantityButton.OnQuantityChanged {
                override fun onQuantityChanged(quantity: Int) {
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
        // Retail-store-only products get an enabled button here; updateBuyButtonState's retail
        // branch changes only the label.
        if (isRetailStoreOnly(product)) buyButton.isEnabled = true

        // The name view's height is 42dp plus the text's measured height; at a density of 2 that
        // is 84 pixels plus the text.
        val params = name.layoutParams
        val margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42f, resources.displayMetrics)
        params.height = margin.toInt() + Methods.getTextViewHeight(this, produto.name, name.textSize)
        name.layoutParams = params

        // Shows the first SKU whose first seller has stock when the product is available, and the
        // first SKU otherwise.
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

        // Both calls notify widgets; the one below, with ProductHelper's available SKU, decides
        // the final selectedSku, which addViews and addGift read.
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
        // Runs after addViews so that module views registered there receive the availability.
        updateBuyButtonState()
        ExternalApis.sendOpenProduct(produto, "related_product")

        // isKitLook is read from the first SKU only here, after the sections are built, and then
        // relabels the buy button.
        product.let {
            isKitLook = it.skus.first().isKitLook
            setKitLookLayout()
        }
    }

    /**
     * Builds the pager from the first SKU's videos followed by images. The images are the given
     * SKU's own, or the images from the configured specification when any were found; when the SKU
     * has no images, product.Images is the fallback. Images labelled "Variation" are skipped. The
     * method then sizes the pager and measures the app bar to set the collapse threshold.
     */
    private fun createViewPager(sku: Sku) {
        val list = mutableListOf<ProductViewPagerAdapter.MediaType>()
        val product = product
        val appBarDetails = appBarLayout

        val firstSku = product.skus.firstOrNull()

        // Videos come from the product's first SKU, whatever SKU the pager is built for.
        if (firstSku != null && !firstSku.videos.isNullOrEmpty()) {
            firstSku.videos!!.forEach { video ->
                list.add(ProductViewPagerAdapter.MediaType.Video(video))
            }
        }

        val alterSkuImage = StoreConfig.getString(ConfigurationEnum.alterSkuImage)

        // images taken from the specification whose name matches alterSkuImage
        var listImages: List<Image> = mutableListOf()
        // Every specification whose name matches the configured one, ignoring case, contributes
        // one image built from its value.
        if (alterSkuImage != null && product.OrderedSpecification != null) {
            for (orderedSpecification: OrderSpecification? in product.OrderedSpecification) {
                if (orderedSpecification != null) {
                    if (orderedSpecification.name.lowercase(Locale.getDefault()) == alterSkuImage.lowercase(Locale.getDefault())) {
                        if (orderedSpecification.value != null) {
                            listImages += Image(orderedSpecification.value)
                        }
                    }
                }
            }
        }

        when {
            sku.images.isNotEmpty() -> {
                when {
                    listImages.size > 0 && alterSkuImage != null -> listImages
                    else -> sku.images
                }
            }
            listImages.size > 0 && alterSkuImage != null -> listImages
            else -> product.Images
        }?.let { images ->
            images.forEach {
                if (it.Label != null && it.Label == "Variation") return@forEach
                val url = it.ImageUrl
                list.add(ProductViewPagerAdapter.MediaType.Image(url))
            }
        }

        // when videos are present the media list is shown in reverse order
        val mediaType = if (list.filterIsInstance<ProductViewPagerAdapter.MediaType.Video>().isNotEmpty()) list.reversed() else list

        // Example: one video and two images give [video, img1, img2], which the adapter receives
        // as [img2, img1, video].
        productViewPagerAdapter = ProductViewPagerAdapter(this, mediaType, true)

        viewPager.adapter = productViewPagerAdapter
        // With the helper enabled, the pager takes the aspect ratio of the first SKU image once
        // Glide has it; this path needs sku.images to be non-empty. Returning false from the
        // listener leaves Glide's own handling in place.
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

        // The page indicator appears only when there is more than one page.
        if (productViewPagerAdapter.itemCount > 1) {
            pageIndicator.setViewPager(viewPager)
            pageIndicator.visibility = View.VISIBLE
        } else {
            pageIndicator.visibility = View.GONE
        }

        // Measuring with UNSPECIFIED gives heights before layout. Example: an app bar of 900px, a
        // toolbar of 168px and 32dp at density 3 (96px) give a threshold of 636.
        appBarDetails.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        toolbarProduct?.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)

        val appBarConfigMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32f, resources.displayMetrics).toInt()
        val sizeImageViewPager = appBarDetails.measuredHeight
        sizeImageAppBar = sizeImageViewPager - (toolbarProduct?.measuredHeight ?: 0) - appBarConfigMargin
    }

    /**
     * With a width, the height scales the image to the screen width: a 1080-pixel screen and an
     * image 800 wide and 1000 tall give 1080 / 800 × 1000 = 1350. Without one, heightParam is used
     * as is. The pager and its container get the same height.
     */
    private fun setImageParams(heightParam: Int, widthParam: Int?) {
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

    /**
     * Computes the pager height from the screen width and a configured width-to-height size,
     * defaulting to 300 by 400: a 1080-pixel screen gives 1080 × 400 / 300 = 1440. Integer
     * division truncates, and a configured width of 0 makes the division throw.
     */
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
            config = Gson().fromJson(configuration.toString(), Size::class.java)
        }

        return (width * config.height) / config.width
    }

    /**
     * Null is ignored; a list is stored and addVariations runs again with separators shown.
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

    /**
     * The rating uses the average as a float and the text shows the count; the views are nullable
     * and are skipped when absent.
     */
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
     * True when the available SKU's seller is flagged retail-store-only or the product itself is;
     * comparing with true treats null as false.
     */
    private fun isRetailStoreOnly(product: Product): Boolean {
        val skuAvailable = ProductHelper.getSkuAvailable(product)
        val retailStoreOnly = ProductHelper.getSellerAvailable(skuAvailable).retailStoreOnly
        return retailStoreOnly == true || product.isRetailOnlyStore == true
    }
}
