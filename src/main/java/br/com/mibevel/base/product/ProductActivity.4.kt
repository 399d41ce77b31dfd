package br.com.mibevel.base.product

import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import br.com.mibevel.base.interfaces.BaseProductScreenWidget
import br.com.mibevel.base.interfaces.ProductScreenScroll
import br.com.mibevel.base.utils.FastGridProductImplement
import br.com.mibevel.base.utils.ToolbarActivityHelper
import br.com.mibevel.base.widget.MibevelInfiniteVitrine
import br.com.mibevel.base.widget.MibevelProductDescription
import br.com.mibevel.base.widget.MibevelProductFreight
import br.com.mibevel.base.widget.TakeMoreForLessWidget
import br.com.mibevel.product.dialog.ChooseQuantitySkuDialog
import br.com.mibevel.product.helper.ProductVariationTree
import br.com.mibevel.product.model.DTOGetGifts
import br.com.mibevel.product.model.ProductGift
import br.com.mibevel.product.widget.MibevelProductGift
import br.com.mibevel.product.widget.MibevelProductVariation
import br.com.mibevel.provider.model.OrderVariation
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku
import br.com.mibevel.reminders.interfaces.RemindersProductDetailView
import br.com.mibevel.subscription.interfaces.SubscriptionProductDetailView
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.formatter.PriceFormatter
import java.util.Stack

// Product detail screen: adds the product detail widgets
// (description, gifts, kits, variations, freight and more) to the product container,
// and builds the variation tree from the product's SKUs.
class ProductActivity : ToolbarActivityHelper()
        , MibevelProductVariation.Listener, ProductContract.View, ChooseQuantitySkuDialog.Listener
        , ProductScreenScroll {

    private var isKitLook = false
    private var kitItems: List<Product>? = null
    private lateinit var price: TextView
    private lateinit var product: Product
    private lateinit var productContainer: LinearLayout
    private var scrollNested: NestedScrollView? = null
    private lateinit var selectedSku: Sku
    private lateinit var variations: Array<MibevelProductVariation?>
    private val presenter: ProductContract.Presenter = ProductPresenterImpl(this)
    private var skusKit: MutableList<Sku> = mutableListOf()

    private var fastGridProductImplement: FastGridProductImplement? = null

    override fun addGiftList(listToReturn: MutableList<ProductGift>) {

        gift?.let {

            // Only the first returned gift is shown. An empty list hides the gift view.
            if (listToReturn.isNotEmpty()) {

                it.setProductGift(listToReturn.first())
                it.visible

                productContainer.addView(it)
            } else {
                it.gone()
            }
        }
    }

    private fun addTakeMoreForLess(pos: Boolean): Boolean {

        // The widget is built for the first available SKU. If none is available, nothing is added
        // and false is returned.
        val skuId = product.skus.firstOrNull { it.isAvailable }?.id

        return if (skuId != null) {

            val takeMore = TakeMoreForLessWidget(this, skuId, pos)
            productContainer.addView(takeMore)
            true

        } else false

    }

    private fun addInfiniteVitrine(pos: Int) {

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

    private var gift: MibevelProductGift? = null
    private fun addGift(): Boolean {
        gift = MibevelProductGift(this)
        // The gift request uses the selected SKU's id and its first seller, so that SKU needs an
        // id and at least one seller.
        presenter.getGifts(DTOGetGifts(selectedSku.id!!, product.quantity, selectedSku.sellers[0].Id))
        return true
    }

    private val baseWidgets = mutableListOf<BaseProductScreenWidget>()

    private fun addSubscription(hideSeparator: Boolean) : Boolean {

        // Returns false when the subscription module provides no instance or no view.
        val instance = SubscriptionProductDetailView.getInstance() ?: return false
        return instance
                .getProductDetailView(productContainer, product, hideSeparator)
                ?.also{
                    productContainer.addView(it)
                    registerViewsCallback(it)
                } != null

    }

    // True only when a reminders view was created and added.
    private fun addReminders(hideSeparator: Boolean) = RemindersProductDetailView.getInstance()
            ?.getProductDetailView(productContainer, product, hideSeparator)
            ?.also{
                productContainer.addView(it)
                registerViewsCallback(it)
            } != null

    private fun addCalculateFreight(hideSeparator: Boolean): Boolean {

        // Freight is offered only for available products.
        if (!product.isAvailability) {
            return false
        }

        MibevelProductFreight(this, product, hideSeparator).apply {
            // Freight widgets are kept in baseWidgets as well as being added to the container.
            baseWidgets.add(this)
            productContainer.addView(this)
        }

        return true
    }

    private var productVariationTreeSize: Int = 0
    private lateinit var root: ProductVariationTree
    private fun createProductionVariationTree(product: Product) {

        // One level of the depth-first walk over a SKU's ordered variations
        class ForStack {
            lateinit var variation: OrderVariation
            var position: Int = 0
            var node: ProductVariationTree? = null
        }

        // Rebuilding resets the tree and node count. For example, with OrderedVarations [Color,
        // Size] and one SKU with Color=[Red] and Size=[M], the result is root -> Red -> M and the
        // size is 2.
        root = ProductVariationTree("root", OrderVariation())
        productVariationTreeSize = 0
        for (i in 0 until product.skus.size) {

            val stack = Stack<ForStack>()

            var forStack = ForStack().apply {
                // The walk always starts at the first ordered variation, so OrderedVarations must
                // not be empty.
                this.variation = product.OrderedVarations[0]
                this.position = 0
                this.node = root
            }

            if (product.skus[i].variations != null) {
                while (true) {
                    // Stop walking this SKU when it has no values for the current variation name;
                    // the position check guards the lookups below.
                    if (product.skus[i].variations!![forStack.variation.name] == null || forStack.position > product.skus[i].variations!![forStack.variation.name]!!.size)
                        break

                    // All values at this level are done: go back to the parent level and move it
                    // to its next value. An empty stack means the SKU is fully walked.
                    if (forStack.position == product.skus[i].variations!![forStack.variation.name]!!.size) {
                        if (stack.size == 0)
                            break

                        forStack = stack.pop()
                        forStack.position++
                        continue
                    }

                    // Reuse an existing child with the same value, so SKUs that share leading
                    // variation values share one path from the root.
                    var newNode = forStack.node!!.getNode(product.skus[i].variations!![forStack.variation.name]!![forStack.position])
                    if (newNode == null) {
                        newNode = ProductVariationTree(product.skus[i].variations!![forStack.variation.name]!![forStack.position], forStack.variation)
                        newNode.parent = forStack.node
                        // A new node records the SKU that first reached it. Later SKUs passing
                        // through the same node do not replace it.
                        newNode.setSkuPosition(i)
                        newNode.setSku(product.skus[i])

                        // The node is enabled only if some seller of this SKU has a quantity above
                        // zero. Otherwise it keeps its default state.
                        for (j in 0 until product.skus[i].sellers.size) {
                            if (product.skus[i].sellers[j].Quantity > 0) {
                                newNode.setEnabled(true)
                                break
                            }

                        }

                        forStack.node!!.addNode(newNode)
                        productVariationTreeSize++
                    }

                    // Descend while more ordered variations remain. The current depth is
                    // stack.size + 1.
                    if (stack.size + 1 < product.OrderedVarations.size) {

                        stack.push(forStack)

                        forStack = ForStack().apply {
                            this.position = 0
                            this.node = newNode
                            // After the push, stack.size is the index of the next level in
                            // OrderedVarations.
                            this.variation = product.OrderedVarations[stack.size]
                        }

                        continue
                    }

                    // At the last level, step on to the next value of the same variation.
                    forStack.position++
                }
            }
        }
    }

    private fun addVariations(hideSeparator: Boolean) : Boolean {

        return when {
            product.skus[0].isKit && !product.skus[0].isKitLook -> {
                if(kitItems != null && kitItems!!.isNotEmpty())
                    productContainer.addView(MibevelProductKit(context, kitItems!!,  object : ProductKitListener {
                        override fun onClickSku(position: Int, sku: Sku) {

                            if (kitItems!![position].skus[0].sellers[0].Price != sku.sellers[0].Price) {

                                kitItems!![position].skus[0].sellers = sku.sellers

                                // The shown price is the sum of each kit item's first-SKU,
                                // first-seller price, recomputed after a chosen SKU changes a
                                // price.
                                price.text = PriceFormatter.format(kitItems!!.fold(0f) { total, item -> total + item.skus[0].sellers[0].Price })

                            }

                            // skusKit is indexed by kit position. A position not reached yet is
                            // appended, and an existing one is replaced.
                            if(skusKit.size <= position)
                                skusKit.add(sku)

                            else
                                skusKit[position] = sku

                        }
                    }))

                // The returned flag reports whether the product has more than one SKU, whether or
                // not the kit view was added.
                product.skus.size > 1
            }
            !isKitLook && !product.skus[0].isKit -> setupVariations(hideSeparator)
            else -> product.skus.size > 1
        }
    }

}
