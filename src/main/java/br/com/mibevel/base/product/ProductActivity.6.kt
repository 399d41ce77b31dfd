package br.com.mibevel.base.product

import android.graphics.Paint
import android.util.TypedValue
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import br.com.mibevel.base.R
import br.com.mibevel.base.dialog.model.ConfigRetailStoreDialog
import br.com.mibevel.base.interfaces.ProductScreenScroll
import br.com.mibevel.base.utils.FastGridProductImplement
import br.com.mibevel.base.utils.ToolbarActivityHelper
import br.com.mibevel.base.widget.MibevelDiscountLayout
import br.com.mibevel.base.widget.MibevelRatingProductList
import br.com.mibevel.base.widget.MibevelRelatedProductList
import br.com.mibevel.favorite.FavoriteCheckboxHelper
import br.com.mibevel.product.dialog.ChooseQuantitySkuDialog
import br.com.mibevel.product.interfaces.ProductActivityBuyButtonChangeNotify
import br.com.mibevel.product.widget.MibevelProductVariation
import br.com.mibevel.provider.enumeration.ConfigurationEnum.*
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.RelatedProductRequest
import br.com.mibevel.provider.model.Sku
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.extensions.invisible
import br.com.mibevel.utils.ui.extensions.setMargin
import br.com.mibevel.utils.ui.formatter.PriceFormatter
import br.com.mibevel.utils.ui.widget.MibevelButton
import br.com.mibevel.utils.ui.widget.MutableQuantityButton
import com.google.gson.Gson
import kotlin.math.roundToInt

class ProductActivity : ToolbarActivityHelper(),
        MibevelProductVariation.Listener,
        ProductContract.View,
        ChooseQuantitySkuDialog.Listener,
        ProductScreenScroll {

    private lateinit var product: Product

    private lateinit var buyQuantityButton: MutableQuantityButton
    private lateinit var buyButton: MibevelButton

    private lateinit var price: TextView
    private lateinit var listPrice: TextView
    private lateinit var discountLayout: MibevelDiscountLayout
    private lateinit var slipLabel: TextView
    private lateinit var installments: TextView
    private lateinit var favorite: CheckBox

    private lateinit var productContainer: LinearLayout

    private var buyButtonChangeNotifies = ArrayList<ProductActivityBuyButtonChangeNotify>()

    private val showAlternativePrices = StoreConfig.getBoolean(showAlternativePricesOnProduct)

    private lateinit var fastGridProductImplement: FastGridProductImplement

    private fun addProductRating(hideSeparator: Boolean): Boolean {
        // The return value tells the caller whether a rating view was added, so it can adjust the
        // following separator.
        return if (StoreConfig.getBoolean(shouldShowProductRatingOverall)) {
            productContainer.addView(MibevelRatingProductList(this, product, hideSeparator))
            true
        } else {
            false
        }
    }

    private fun addRelatedProducts(title: String, type: Int, isResumed: Boolean) {
        val relatedProductRequest = RelatedProductRequest()
        relatedProductRequest.title = title
        // realId is converted to Int; the request needs a numeric id.
        relatedProductRequest.productId = product.realId.toInt()
        relatedProductRequest.type = type
        relatedProductRequest.isResumed = isResumed

        productContainer.addView(MibevelRelatedProductList(this, fastGridProductImplement, relatedProductRequest))
    }

    private fun configFavorite() {
        val hasFavoriteButton = StoreConfig.getBoolean(hasFavorite)
        // When favorites are disabled the checkbox is removed from layout entirely instead of just
        // hidden.
        if (hasFavoriteButton) {
            favorite.visibility = View.VISIBLE
            FavoriteCheckboxHelper.init(this, favorite, product)
        } else {
            favorite.visibility = View.GONE
        }
    }

    private fun fillFavorite() = FavoriteCheckboxHelper.init(this, favorite, product)

    private fun showSku(sku: Sku) {
        // Only matching SKUs are marked selected; others keep their previous flag. SKUs with a
        // null id never match.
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

    private fun updateBuyButtonState() {
        // Retail-store-only products take the configured button text, or a default label when the
        // config is absent or has no button text. Clickability and color are left as they were.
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
            // Restores the enabled look after an earlier unavailable state; the unavailable branch
            // sets a gray custom color instead.
            buyButton.setColor(3)
        } else {
            // An unavailable product hides the quantity selector and forces the plain button
            // visible.
            buyQuantityButton.visibility = View.GONE
            buyButton.visibility = View.VISIBLE
            buyButton.setText(R.string.label_product_unavailable)
            buyButton.isClickable = false
            buyButton.isEnabled = false
            buyButton.setCustomColor(ContextCompat.getColor(this, R.color.gray))
        }

        // Listeners are told about availability on every state update, including the
        // retail-store-only case.
        buyButtonChangeNotifies.forEach {
            it.changeBuyButton(product.isAvailability)
        }
    }

    private fun setPrices(sku: Sku?) {
        if (sku != null) {
            // Every price path reads only the first seller, so a SKU must carry at least one
            // seller before this runs. A zero Price or ListPrice skips the discount math, which
            // also avoids dividing by zero.
            if (product.Availability && sku.sellers[0].Price > 0 && sku.sellers[0].ListPrice > 0) {
                // Discount percentage of the price relative to the list price
                if ((100 * (1 - (sku.sellers[0].Price / sku.sellers[0].ListPrice))).roundToInt() > 0) {
                    discountLayout.visibility = View.VISIBLE
                } else {
                    discountLayout.visibility = View.GONE
                }
                // Only a price strictly below the list price gets the struck-through list price
                // and a discount value; equal or higher prices fall to the plain price branch.
                if (!(sku.sellers[0].Price == sku.sellers[0].ListPrice || sku.sellers[0].Price > sku.sellers[0].ListPrice)) {
                    discountLayout.discount = Math.round(100 * (1 - (sku.sellers[0].Price / sku.sellers[0].ListPrice)))

                    // A special price replaces the shown price and adds its label, but the
                    // discount above is still based on Price, not the special price.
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
                    // Availability was already required by the enclosing check, so the
                    // out-of-stock text here is not reached from this branch.
                    if (product.Availability) {
                        price.text = PriceFormatter.format(sku.sellers[0].Price)
                        listPrice.visibility = View.GONE
                    } else {
                        price.setText(R.string.error_product_out_of_stock)
                        listPrice.visibility = View.GONE
                    }
                }

                val installment = sku.sellers[0].BestInstallment

                // Installments take precedence over the per-unit weight price; a single
                // installment (count 1) is not shown as installments.
                if (!StoreConfig.getBoolean(hideInstallmentInProductDetail) && installment != null && installment.count > 1) {
                    val value = PriceFormatter.format(installment.value)
                    // The custom product-page label is used only when alternative prices are off;
                    // otherwise the generic "up to" text is shown.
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
                    installments.text = getString(R.string.format_something_by_unit_type,
                        PriceFormatter.format(sku.measurementPrice), sku.measurementUnit)
                    installments.setTextColor(mibevelTheme.mibevelColor.formattedColor)
                } else {
                    // Invisible rather than gone keeps the row's space so the price block does not
                    // shift.
                    installments.invisible()
                }
                if (showAlternativePrices) {
                    showDifferentPricesLayout(sku)
                } else {
                    // These margin and size settings apply only when the alternative price layout
                    // is not used.
                    listPrice.setMargin(0, 0, 0, 2)
                    price.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
                }
            } else {
                price.setText(R.string.error_product_out_of_stock)
                listPrice.visibility = View.GONE
            }
        }
    }

}
