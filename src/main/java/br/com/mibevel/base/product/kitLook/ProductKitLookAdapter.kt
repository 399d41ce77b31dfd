/*
 * Shows products as rows of a kit-look picker, each with an image, a name, a price, a selection
 * checkbox and variation selectors. When a product has ordered variations, the holder builds a
 * tree from its SKUs' variation values, one level per variation. It then fills each selector
 * widget with the nodes reachable under the choices made so far. Selector widgets call back
 * updateSelection, which rebuilds the levels after the changed one. Once every level has a choice,
 * the SKU at the reached node is marked selected and handed to the listener, while checkbox state
 * is written back into the Product.
 */
package br.com.mibevel.base.product.kitLook

import android.content.Context
import android.graphics.Paint
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.mibevel.base.widget.MibevelNotifyMe
import br.com.mibevel.gift.R
import br.com.mibevel.product.helper.ProductVariationTree
import br.com.mibevel.product.widget.MibevelProductVariation
import br.com.mibevel.product.widget.MibevelProductVariationColor
import br.com.mibevel.product.widget.MibevelProductVariationDefault
import br.com.mibevel.product.widget.MibevelProductVariationSize
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.OrderVariation
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.formatter.PriceFormatter
import br.com.mibevel.utils.ui.widget.MibevelCheckBox

import com.bumptech.glide.Glide

import java.util.ArrayList
import java.util.HashMap
import java.util.Stack

/**
 * Each holder receives the same listener on every bind, along with the product at that position.
 */
class ProductKitLookAdapter(private val products: List<Product>, private var productListener : ProductKitLookListener? = null) : RecyclerView.Adapter<ProductKitLookAdapter.Holder>() {

    override fun onCreateViewHolder(view: ViewGroup, viewType: Int): Holder {

        return Holder(LayoutInflater.from(view.context).inflate(R.layout.widget_product_kit_look_item, view, false))

    }

    override fun getItemCount(): Int {

        return products.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bind(products[position], productListener, position)

    }

    /**
     * Holders are recycled, so every field below is overwritten on each bind; root and variations
     * are assigned only when the bound product has both variations and an ordering.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view), MibevelProductVariation.Listener {

        private val kitImage: ImageView = view.findViewById(R.id.image_kit_look)
        private val kitTitle: TextView = view.findViewById(R.id.kit_title)
        private val kitPrice: TextView = view.findViewById(R.id.price_kit)
        private val kitPricePromotion: TextView = view.findViewById(R.id.price_promotion_kit)
        private val kitLookCheckBox: MibevelCheckBox = view.findViewById(R.id.select_kit_look_item)

        private val variationKitContainer: LinearLayout = view.findViewById(R.id.variation_kit_container)

        private lateinit var root: ProductVariationTree
        private lateinit var variations: Array<MibevelProductVariation?>
        /**
         * Number of tree nodes below root, counted while building the tree; it sizes the per-level
         * buffer in updateAllVariations.
         */
        private var productVariationTreeSize: Int = 0

        private val context: Context = view.context
        private var product: Product? = null

        private var position: Int? = null
        private var productListener: ProductKitLookListener? = null

        /**
         * Combined with i == orderOffset to decide whether the first level being refilled is
         * enabled; nothing here assigns it another value.
         */
        private var canEnableVariation: Boolean = true


        fun bind(product: Product, productListener: ProductKitLookListener?, position: Int) {

            Glide.with(kitImage)
                    .load(product.skus.first().images.firstOrNull()?.ImageUrl)
                    .into(kitImage)

            kitTitle.text = product.name

            // Storing the choice in product.isSelected lets a rebind of a recycled row restore the
            // checkbox.
            kitLookCheckBox.isChecked = product.isSelected
            kitLookCheckBox.setOnClickListener {
                product.isSelected = kitLookCheckBox.isChecked
                productListener?.onItemSelected(kitLookCheckBox.isChecked, product)
            }

            this.position = position
            this.product = product
            this.productListener = productListener

            setupVariations(product)
            setPrice(product)


        }

        private fun setupVariations(p: Product) {

            // Clears widgets left by the row's previous product before anything else, including
            // the early returns below.
            variationKitContainer.removeAllViews()

            if (p.hasSkusVariationsSelector())
                return

            if (p.variations != null && !p.variations.isEmpty()) {
                if (p.OrderedVarations == null || p.OrderedVarations.size == 0) {
                    Log.e("Product Kit", "Possui variação, mas não possui ordenação!")
                    return
                }

                variations = arrayOfNulls(p.OrderedVarations.size)
                // The list is sorted in place on the product, and the tree builder and every level
                // index below depend on this order.
                p.OrderedVarations.sort()
                createProductionVariationTree(p)
                for (i in 0 until p.OrderedVarations.size) {

                    // Type 0 gives a default selector, 1 a size selector and 2 a color selector;
                    // any other type leaves its slot null, which the refill skips and which stops
                    // the walk down from root.
                    when (p.OrderedVarations[i].type) {
                        0 -> {
                            variations[i] = MibevelProductVariationDefault(context, p.OrderedVarations[i], this, i, true, false, true)
                            variationKitContainer.addView(variations[i])
                        }
                        1 -> {
                            variations[i] = MibevelProductVariationSize(context, p.OrderedVarations[i], this, i, true, false, true, 500, false)
                            variationKitContainer.addView(variations[i])
                        }
                        2 -> {
                            variations[i] = MibevelProductVariationColor(context, p.realId, p.OrderedVarations[i], this, i, true, false, true)
                            variationKitContainer.addView(variations[i])
                        }
                    }
                }
                // Starts filling at level 0, and single-option levels may be hidden only when the
                // store does not allow showing them.
                updateAllVariations(0, !StoreConfig.getBoolean(ConfigurationEnum.canShowSingleVariation), p)

                val hideNotifyMe = StoreConfig.getBoolean(ConfigurationEnum.hideNotifyMe)
                // When every SKU is unavailable, the selectors just built are replaced by a single
                // notify-me widget.
                if (!hideNotifyMe && p.hasSkuUnavailable()) {
                    variationKitContainer.removeAllViews()
                    val mibevelNotifyMe = MibevelNotifyMe(context, p, true)
                    variationKitContainer.addView(mibevelNotifyMe)
                }
            }
        }

        /**
         * First follows the current choice of each widget before orderOffset down from root,
         * stopping early at a missing widget or an unknown value. It then refills every level from
         * orderOffset on with the children of the nodes reached.
         */
        private fun updateAllVariations(orderOffset: Int, canHideSingleVariation: Boolean, product: Product) {

            var varTree = root
            val firstOrder = 0
            for (i in firstOrder until orderOffset) {
                if (i >= product.OrderedVarations.size)
                    break
                val variation = variations[i] ?: break
                varTree = varTree.getNode(variation.selected) ?: break
            }

            // Reaching the depth of the last level means every variation has a choice, so the SKU
            // stored on that node becomes the only selected one.
            if (orderOffset == product.OrderedVarations.size) {
                product.skus.forEach {
                    it.selected = false
                    if (it.id == varTree.sku.id)
                        varTree.sku.selected = true
                }
                productListener?.onClickSku(varTree.sku)
            }

            // This buffer is reused for every level; index restarts at 0 each time, so slots past
            // the current level's count keep earlier entries or null.
            var varintItems: Array<ProductVariationTree?> = arrayOfNulls(productVariationTreeSize)
            // It collects every node visited across levels. For example, with levels [Color,
            // Size], level 0 scans root and yields Red and Blue. Level 1 then scans root, Red and
            // Blue, skips root because its children are colors, and yields the sizes under both
            // colors.
            var list: MutableList<ProductVariationTree> = ArrayList()
            list.add(varTree)

            var hasSelectionOnNext: Boolean

            for (i in orderOffset until product.OrderedVarations.size) {
                //if there's no selection on previous option, then the next item is always available
                hasSelectionOnNext = i != orderOffset

                var index = 0
                val listSize = list.size
                for (j in 0 until listSize) {
                    // Only nodes whose children belong to level i contribute, tested by the type
                    // of the first child.
                    if (list[j].childsSize != 0 && list[j].getNode(0).type.equals(product.OrderedVarations[i])) {
                        val dim = list[j].childsSize
                        for (k in 0 until dim) {
                            if (!hasSelectionOnNext && isAvailable(list[j].getNode(k).sku)) {
                                hasSelectionOnNext = true
                            }

                            varintItems[index++] = list[j].getNode(k)
                            list.add(list[j].getNode(k))
                        }
                    }
                }

                if (variations[i] != null)
                    // When the widget returns true, the later levels are refilled by a recursive
                    // call starting after this one. The loop then ends so that those levels are
                    // not filled twice.
                    if (variations[i]!!.updateList(varintItems as Array<ProductVariationTree>, i == orderOffset && canEnableVariation, canHideSingleVariation, true, product.ImageColorsPerVariation)) {
                        updateAllVariations(orderOffset + 1, canHideSingleVariation, product)
                        break
                    }
            }
        }

        override fun updateSelection(index: Int, variationsInCheck: HashMap<Int, String>) {
            product?.let {
                // Only the levels after the changed one are refilled, and hiding of single options
                // is turned off for these refills.
                updateAllVariations(index + 1, false, it)
            }
        }

        /**
         * Always uses the first SKU's first seller. With equal prices the plain price is shown.
         * Otherwise ListPrice is struck through, for example 99.9, and Price is shown as the
         * promotion, for example 79.9.
         */
        private fun setPrice(product: Product) {
            // TODO esse valor está fixo de qual sku será exibido na lista.
            kitPrice.paintFlags = kitPrice.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            kitPricePromotion.text = ""
            if (product.skus[0].sellers.isEmpty()) {
                kitPrice.text = ""
                return
            }
            val priceFrom = product.skus[0].sellers[0].Price
            val priceTo = product.skus[0].sellers[0].ListPrice

            if (priceFrom.equals(priceTo)) {
                kitPrice.text = PriceFormatter.format(product.skus[0].sellers[0].Price)
            } else {
                kitPrice.text = PriceFormatter.format(product.skus[0].sellers[0].ListPrice)
                kitPrice.paintFlags = kitPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                kitPricePromotion.text = PriceFormatter.format(product.skus[0].sellers[0].Price)
            }
        }

        /**
         * For each SKU, descends through OrderedVarations using an explicit stack, one frame per
         * level, and reuses nodes that already exist for a value. Each new node keeps the SKU that
         * created it and its index, and it is enabled if any seller has stock. For example, a SKU
         * with Color [Red] and Size [S, M] adds root, then Red, then S and M under Red.
         */
        private fun createProductionVariationTree(p: Product) {
            // One frame per level holds the variation of that level, the index into the SKU's
            // value list for it, and the parent node.
            class ForStack {
                lateinit var variation: OrderVariation
                var position: Int = 0
                var node: ProductVariationTree? = null
            }

            root = ProductVariationTree("root", OrderVariation())
            productVariationTreeSize = 0

            // Walks each sku's variation values depth-first, adding the missing nodes to the tree
            for (i in p.skus.indices) {
                val stack = Stack<ForStack>()
                var current = ForStack().apply {
                    this.variation = p.OrderedVarations[0]
                    this.position = 0
                    this.node = root
                }

                if (p.skus[i].variations == null)
                    continue

                while (true) {

                    // A SKU with no values for the current variation ends its whole walk, even
                    // from a deeper level.
                    if(p.skus[i].variations!![current.variation.name] == null)
                        break

                    if (current.position > p.skus[i].variations!![current.variation.name]!!.size)
                        break

                    // When a level's values are exhausted, the walk returns to the parent frame
                    // and moves to its next value, and at the top level the SKU is finished.
                    if (current.position == p.skus[i].variations!![current.variation.name]!!.size) {
                        if (stack.size == 0)
                            break
                        current = stack.pop()
                        current.position++
                        continue
                    }

                    //creating the variation node
                    var node = current.node!!.getNode(p.skus[i].variations!![current.variation.name]!![current.position])
                    if (node == null) {
                        node = ProductVariationTree(p.skus[i].variations!![current.variation.name]!![current.position], current.variation).apply {
                            this.setParent(current.node)
                            this.setSkuPosition(i)
                            this.setSku(p.skus[i])
                            for (s in p.skus[i].sellers.indices) {
                                if (p.skus[i].sellers[s].Quantity > 0) {
                                    this.enabled = true
                                    break
                                }
                            }
                        }
                        current.node!!.addNode(node)
                        productVariationTreeSize++
                    }

                    // Descends while a deeper level exists; after the push, stack.size is the
                    // index of the next variation. At the last level it moves on to the next value
                    // instead.
                    if (stack.size + 1 < p.OrderedVarations.size) {
                        stack.push(current)
                        current = ForStack().apply {
                            this.position = 0
                            this.node = node
                            this.variation = p.OrderedVarations[stack.size]
                        }
                    } else {
                        current.position++
                    }
                }
            }
        }

        private fun Product.hasSkusVariationsSelector(): Boolean {
            // A missing configuration list means no SKU selector applies.
            val enabledVariations = StoreConfig.getObjectAny(ConfigurationEnum.enableSkusVariation) as List<*>? ?: return false
            val hasEnabledVariation = variations?.any { enabledVariations.contains(it) } ?: false
            // Since && binds tighter than ||, this is true only with more than one SKU and either
            // a "*" entry or a product variation named in the list.
            return enabledVariations.contains("*") && skus.size > 1 || hasEnabledVariation && skus.size > 1
        }


        /**
         * Only the first seller counts: it needs positive stock and a positive price, and a null
         * SKU or one without sellers is unavailable.
         */
        private fun isAvailable(sku: Sku?): Boolean {
            if (sku == null)
                return false

            return sku.sellers.isNotEmpty() && sku.sellers[0].Quantity > 0 && sku.sellers[0].Price > 0
        }

        /**
         * Uses the Sku's own isAvailable property, not the method above, and it is true for an
         * empty SKU list.
         */
        private fun Product.hasSkuUnavailable() = skus.filter { !it.isAvailable }.size == skus.size
    }

}
