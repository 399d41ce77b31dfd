package br.com.mibevel.base.product

import android.content.Intent
import android.graphics.Typeface
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import br.com.mibevel.base.R
import br.com.mibevel.base.dialog.ProductRetailStoreOnlyDialog
import br.com.mibevel.base.interfaces.ProductScreenScroll
import br.com.mibevel.base.product.kitLook.KitLookActivity
import br.com.mibevel.base.utils.Methods
import br.com.mibevel.base.utils.ToolbarActivityHelper
import br.com.mibevel.cart.manager.CartProductManager
import br.com.mibevel.cart.utils.CartProductActivityHelper
import br.com.mibevel.product.dialog.ChooseQuantitySkuDialog
import br.com.mibevel.product.presentation.skulist.ProductSkuListActivity
import br.com.mibevel.product.widget.MibevelProductVariation
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.extensions.SpannableStringBuilder
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.setMargin
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.formatter.PriceFormatter
import com.google.gson.Gson

class ProductActivity : ToolbarActivityHelper(), MibevelProductVariation.Listener, ProductContract.View,
        ChooseQuantitySkuDialog.Listener, ProductScreenScroll {

    private lateinit var product: Product
    private var chooseDialog: ChooseQuantitySkuDialog? = null

    private var complement: TextView? = null
    private var variations: Array<MibevelProductVariation>? = null
    private var isKitLook: Boolean = false
    private lateinit var selectedSku: Sku
    private lateinit var slipLabel: TextView
    private lateinit var helper: CartProductActivityHelper
    private lateinit var totalTitleTv: TextView
    private var productLayoutCoordinator: CoordinatorLayout? = null
    private var addProductManager: CartProductManager? = null
    private lateinit var price: TextView
    private var txtPricePn: TextView? = null
    private var txtViewLabelStore: TextView? = null
    private var txtpriceStore: TextView? = null
    private lateinit var listPrice: TextView
    private lateinit var productReference: TextView
    private lateinit var ean: TextView
    private lateinit var cod: TextView
    private lateinit var sellerNameContainer: LinearLayout
    private lateinit var sellerDescriptionBy: TextView

    companion object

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
        // The slip price is the seller's full Price, while the main price above may show the
        // discounted value.
        slipLabel.text = getString(R.string.price_pn, PriceFormatter.format(sku.sellers[0].Price))
        slipLabel.setTextColor(ContextCompat.getColor(context, br.com.mibevel.base.R.color.blackColor))
        listPrice.gone()
        showPriceInStore()

    }
    private fun updatePriceWithDiscount(sku: Sku) {
        if (sku.sellers[0].tearse.isNotEmpty()) {
            // Only the first parameter of the first tearse entry is applied, read as a percentage;
            // the string must parse as a float or toFloat throws. Example: Price 200 and value
            // "10" show 200 - 200 * 0.10 = 180.
            val discount = sku.sellers[0].tearse.first().effect.parameters.first().value.toFloat()
            // This replaces the price text set elsewhere; when tearse is empty the price text is
            // left as it was.
            price.text = PriceFormatter.format(sku.sellers[0].Price - (sku.sellers[0].Price * (discount / 100)))
            price.setTypeface(null, Typeface.BOLD)


        }
    }

    private fun showPriceInStore() {
        val priceAltText = product.Specifications["Preço Loja"]
        if (priceAltText != null && priceAltText.isNotEmpty()) {
            // Only the first value of the "Preço Loja" specification is used, with any square
            // brackets removed before it is formatted.
            val priceAltTextfinal = priceAltText.first().toString().replace("[", "")
                .replace("]", "")
            txtpriceStore?.text = PriceFormatter.format_2(priceAltTextfinal)
            txtpriceStore?.visible()
            txtViewLabelStore?.visible()
            txtpriceStore?.setMargin(0, 0, 0, 4)
            txtViewLabelStore?.setMargin(0, 0, 0, 4)
        }

    }

    override fun onSelected(product: Product, sku: Sku, quantity: Int) {
        addProducts(product, quantity)
    }

    override fun updateSelection(index: Int, variationsInCheck: HashMap<Int, String>) {
        // The index is shifted by one so that only the variations after the changed one are
        // refreshed.
        updateAllVariations(index + 1, false, product)

    }

    private fun updateSellerDescription(sku: Sku?) {
        val description = StoreConfig.getString(ConfigurationEnum.sellerDescriptionBy)
        // The label is hidden when the sku has no sellers. A null sku still shows the description
        // with no seller name.
        if(description.isNullOrEmpty() || sku?.sellers?.isEmpty() == true){
            sellerNameContainer.visibility = View.GONE
            return
        }

        sellerNameContainer.visibility = View.VISIBLE

        val spannableStringBuilder = SpannableStringBuilder()
        val colorHighlight = ForegroundColorSpan(mibevelTheme.buttonPrimaryColor.formattedColor)
        spannableStringBuilder.append(description)
        spannableStringBuilder.append(": ")
        // This indexes sellers[0] without a bounds check, so it relies on the empty-sellers check
        // above.
        sku?.let { spannableStringBuilder.append(sku.sellers[0].Name, colorHighlight) }
        sellerDescriptionBy.text = spannableStringBuilder
    }

    private fun updateRefCod(sku: Sku?) {
        var hasRef = false
        if (StoreConfig.getBoolean(ConfigurationEnum.hasReferenceId)) {


            // The non-null assertion throws when the flag is on and no sku is given.
            if (sku!!.referenceId != null) {
                val referenceId = sku.referenceId!!

                if (!referenceId.isEmpty()) {
                    var id = ""
                    for (refId in referenceId) {
                        // The key match ignores case; if several keys match, the last one wins.
                        if (refId.key.equals("RefId", true)) {
                            hasRef = true
                            id = refId.value ?: ""
                        }
                    }

                    // A matching key with a null or empty value counts as no reference, so cod is
                    // hidden below.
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

        // This one check hides cod for every path that found no usable reference, including the
        // flag being off.
        if (!hasRef) {
            cod.visibility = View.GONE
        }
    }


    private fun updateEan(sku: Sku?) {
        var hasEan = false
        if (StoreConfig.getBoolean(ConfigurationEnum.hasEan)) {
            // As with the reference, a null sku throws here only when the flag is on.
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

    private fun updateProductReference(product: Product?) {
        val reference = StoreConfig.getString(ConfigurationEnum.productReference)
        // The non-null assertion is reached only when the configured reference text is present. An
        // empty configured string still shows the label.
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

    private fun buyProduct() {
        if (isKitLook) {
            redirectToKitLook()
        } else {
            // The sku list screen takes over the purchase only when the product has variations.
            // Otherwise it falls through to the normal add-to-cart flow.
            if (hasSkusVariationsSelector(product) && redirectToProductSkuList()) {
                return
            } else {
                if (isRetailStoreOnly(product)) {
                    // For retail-store-only products, the add to cart runs only from the dialog
                    // callback.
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
            setSelectedSku(product.skus[0])

        if (StoreConfig.getBoolean(ConfigurationEnum.hasSelectQuantity)) {
            // Any open dialog is dismissed first, so at most one quantity dialog is shown at a
            // time.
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
            // The event code 8 is passed as is.
            Methods.setEvent(product.id, this, 8)

            showLoadingDialog()
            // With no quantity selector the quantity is always 1.
            addProducts(product, 1)
        }
    }

    private fun redirectToKitLook() {
        // The raw "Product" extra this screen received is forwarded unchanged to the kit look
        // screen.
        val beeKid = intent.getStringExtra("Product")
        val intent = Intent(this, KitLookActivity::class.java)
        intent.putExtra("Product", beeKid)
        startActivity(intent)
    }

    private fun redirectToProductSkuList(): Boolean {

        if (product.variations != null && product.variations.isNotEmpty()) {
            helper.productNotification.beginAddProduct()

            val intent = Intent(this, ProductSkuListActivity::class.java)
            // The whole product is serialized to JSON so the sku list screen can rebuild it from
            // the extra.
            val json = Gson().toJson(product)
            intent.putExtra("ExtraProduct", json)
            // Request code 342 identifies this result when it comes back.
            startActivityForResult(intent, 342)
            // The cart manager is dropped because the add to cart continues through the sku list
            // screen.
            addProductManager = null
            return true
        }
        return false
    }
}
