/*
 * Shows one cart line as a product card. Each source-specific setCartProduct overload turns a cart
 * item, a product with extended warranty or a ready-made view model into a
 * MibevelCartProductViewModel. Along the way it handles its own extras, such as the freight
 * warning, the gift title or child CartItemView updates, and then calls the model overload to fill
 * the views. The hideProductPrice and hideProductImage flags only take effect if set before
 * binding.
 */
package br.com.mibevel.product.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.forEach

import br.com.mibevel.cart.interfaces.CartItemView
import br.com.mibevel.product.R
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.provider.model.ProductWithExtendedWarranty
import br.com.mibevel.subscription.interfaces.SubscriptionCartItemView
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.px
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.formatter.PriceFormatter
import br.com.mibevel.utils.ui.widget.MibevelTextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

open class MibevelCartProductView : FrameLayout {

    data class MibevelCartProductViewModel(
        var image: String? = null,
        var name: String? = null,
        var offering: String? = null,
        var quantity: Int = 0,
        var price: Float = 0f
    )

    var productImage: ImageView? = null
    var productName: TextView? = null
    var productOffering: MibevelTextView? = null
    var productTotal: MibevelTextView? = null
    var productQuantityPrice: TextView? = null
    var productGiftTitle: TextView? = null

    /**
     * Resolved on first use and nullable, so a layout without the extra-details group skips both
     * the subscription preview and the CartItemView forwarding.
     */
    private val productExtraDetails by lazy { findViewById<ViewGroup?>(R.id.mibevel_cart_product_more_details) }

    /**
     * Unlike the other views this one is non-null, and the CartItem overload shows or hides it
     * without a null check.
     */
    private val unavailableFreight: TextView

    var hideProductPrice: Boolean = false
    var hideProductImage: Boolean = false

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        // Must run before the lookups below because the child views come from the inflated layout;
        // a subclass swapping the layout needs the same ids.
        inflate()
        productImage = findViewById(R.id.mibevel_cart_product_image)
        productName = findViewById(R.id.mibevel_cart_product_name)
        productOffering = findViewById(R.id.mibevel_cart_product_offering)
        productTotal = findViewById(R.id.mibevel_cart_product_total)
        productQuantityPrice = findViewById(R.id.mibevel_cart_product_quantity_price)
        productGiftTitle = findViewById(R.id.mibevel_gifts_product_offering)
        unavailableFreight = findViewById(R.id.mibevel_cart_product_unavailable_freight)

        // The subscription singleton may be absent, and the group is made visible only when it
        // actually returns a preview view to add.
        productExtraDetails?.let { viewGroup ->
            SubscriptionCartItemView.getInstance()?.getCartItemPreviewView(viewGroup)?.let {
                viewGroup.visible()
                viewGroup
                    .addView(it)
            }
        }
    }

    protected open fun inflate() {
        View.inflate(context, R.layout.widget_mibevel_cart_product_view, this)
    }

    /**
     * Calls the virtual two-argument version, so subclass overrides also apply to callers using
     * this form.
     */
    fun setCartProduct(product: MibevelCartProductViewModel) {
        setCartProduct(product, false)
    }

    open fun setCartProduct(product: MibevelCartProductViewModel, isGift: Boolean = false) {

        productName?.text = product.name
        val productQuantityText = context.resources.getQuantityString(R.plurals.orders_product_quantity, product.quantity, product.quantity)
        //quantity and total
        val total = product.price * product.quantity

        // For quantity 3 and price 10 this shows the plural quantity text, then " x " and the
        // formatted 10, while the total below becomes 30; a quantity of 1 or hidden prices show
        // the quantity text alone.
        productQuantityPrice?.text = if (!hideProductPrice && product.quantity > 1) {
            productQuantityText + " x " + PriceFormatter.format(product.price, true)
        } else {
            productQuantityText
        }

        // With prices hidden the total view is left untouched rather than cleared.
        if (!hideProductPrice) {
            productTotal?.text = PriceFormatter.format(total, true)
        }

        if (product.offering?.isNotEmpty() == true) {
            productOffering?.text = product.offering
            productOffering?.visible()
        } else {
            productOffering?.gone()
        }

        // The image view is hidden only when there is no URL and hideProductImage is set; nothing
        // here makes it visible again.
        if (!product.image.isNullOrEmpty()) {
            productImage?.let {
                Glide.with(context).load(product.image)
                    .apply(RequestOptions.placeholderOf(R.drawable.placeholder))
                    .into(it)
            }
        } else if (hideProductImage) {
            productImage?.gone()
        }
    }

    @JvmOverloads
    fun setCartProduct(product: CartItem, isGift: Boolean = false) {
        val model = MibevelCartProductViewModel().apply {
            image = product.image.ImageUrl
            name = product.name
            // An offering line is built only when the first offering has type 1 and at least one
            // bundle exists; a zero bundle price uses the free label instead of a formatted price.
            if (product.offerings?.count() ?: 0 > 0 && product.offerings[0].type == 1 && product.bundles != null && product.bundles.count() > 0) {
                this.offering = if (product.bundles[0].price != 0f) {
                    context.resources.getString(R.string.label_offering_in_checkout_resume, PriceFormatter.format(product.bundles[0].price, true))
                } else {
                    context.resources.getString(R.string.label_offering_in_checkout_resume, context.resources.getString(R.string.label_free))
                }
            }

            if (!product.availableFreightInPickUpPoint) {
                unavailableFreight.visible()
            } else {
                unavailableFreight.gone()
            }

            this.price = product.price
            this.quantity = product.quantity

        }

        // Each direct child implementing CartItemView, such as a subscription preview added in the
        // constructor, receives the raw item with a null second argument.
        productExtraDetails?.forEach {
            if (it is CartItemView) {
                it.setCartItem(product, null)
            }
        }

        // Driven by the item's own isGift flag, not by the isGift parameter.
        if (product.isGift) {
            productGiftTitle?.visible()
        } else {
            productGiftTitle?.gone()
        }

        setCartProduct(model, isGift)
    }

    @JvmOverloads
    fun setCartProduct(product: ProductWithExtendedWarranty, isGift: Boolean = false) {
        MibevelCartProductViewModel().apply model@{
            name = product.name

            product.extendedWarranty?.apply {
                // A nonzero price puts " -" and the formatted price after the name; a zero price
                // leaves the name alone.
                this@model.offering = if (price != 0f) {
                    "$name -${PriceFormatter.format(price)}"
                } else {
                    name
                }
            }

            // Only shown when the first sku has a seller to take quantity and price from
            if (product.skus.isNotEmpty() && product.skus[0].sellers.isNotEmpty()) {
                product.skus[0].sellers[0].apply {
                    this@model.quantity = Quantity
                    this@model.price = Price
                        // Before layout the image view reports zero size, so 80 px per side is
                        // requested instead; a 0 by 0 view asks for an 80.px by 80.px image URL.
                        var height = this@MibevelCartProductView.productImage?.height ?: 0
                        var width = this@MibevelCartProductView.productImage?.width ?: 0

                        if (height <= 0) {
                            height = 80.px
                        }

                        if (width <= 0) {
                            width = 80.px
                        }

                        // With no images on the first sku the image stays null, and the model
                        // overload then leaves the image view as it is or hides it.
                        product.skus[0].images.firstOrNull().apply {
                            this@model.image = this?.getUrl(width, height)
                        }
                    }
                // Binding happens only inside this branch, so a product whose first sku has no
                // seller leaves every view unchanged.
                setCartProduct(this, false)
                }
        }
    }
}
