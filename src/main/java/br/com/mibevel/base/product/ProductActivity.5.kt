package br.com.mibevel.base.product

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import br.com.mibevel.base.R
import br.com.mibevel.base.interfaces.ProductScreenScroll
import br.com.mibevel.base.utils.ToolbarActivityHelper
import br.com.mibevel.base.widget.ConditionProductWidget
import br.com.mibevel.base.widget.MibevelNotifyMe
import br.com.mibevel.base.widget.MibevelSpecification
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.product.dialog.ChooseQuantitySkuDialog
import br.com.mibevel.product.helper.ProductVariationTree
import br.com.mibevel.product.widget.MibevelProductVariation
import br.com.mibevel.product.widget.MibevelProductVariationColor
import br.com.mibevel.product.widget.MibevelProductVariationDefault
import br.com.mibevel.product.widget.MibevelProductVariationSize
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.SizeBayResult
import br.com.mibevel.provider.model.Sku
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.service.singleton.StoreConfig
import com.google.gson.JsonObject
import br.com.mibevel.product.R as OL

class ProductActivity : ToolbarActivityHelper(),
    MibevelProductVariation.Listener,
    ProductContract.View,
    ChooseQuantitySkuDialog.Listener,
    ProductScreenScroll {

    private lateinit var product: Product

    private lateinit var productContainer: LinearLayout
    private var productVariationTreeSize = 0
    private lateinit var root: ProductVariationTree
    private lateinit var selectedSku: Sku
    private var selectedSkuVariation: Sku? = null
    private lateinit var variations: Array<MibevelProductVariation?>
    private var firstTimeUpdateVariations = true
    private var canEnableVariation = false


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

        // One slot per ordered variation. Slots whose type is not 0, 1 or 2 stay null and are
        // skipped during updates.
        variations = arrayOfNulls(product.OrderedVarations.size)

        // Garante que as variações estejam ordenadas na hora de montar o array
        product.OrderedVarations.sort()

        createProductionVariationTree(product)

        // Somente a primeira variação adicionada pode esconder o separador
        var hasVariation = false
        // Only the first widget created can hide its separator, and only when the caller asked for
        // that. Each later widget always shows its separator.
        for (i in product.OrderedVarations.indices) {
            when (product.OrderedVarations[i].type) {
                2 -> {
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

                    productContainer.addView(variations[i] as MibevelProductVariationColor?)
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
                    productContainer.addView(variations[i] as MibevelProductVariationSize?)
                }
                0 -> {
                    variations[i] = MibevelProductVariationDefault(
                        this, product.OrderedVarations[i],
                        this, i, true, false,
                        !hasVariation && hideSeparator
                    )
                    hasVariation = true
                    productContainer.addView(variations[i] as MibevelProductVariationDefault?)
                }
            }
        }

        // canShowSingleVariation is inverted here and passed on as canHideSingleVariation.
        val showAllSize = !StoreConfig.getBoolean(ConfigurationEnum.canShowSingleVariation)
        updateAllVariations(0, showAllSize, product)

        // Without the notify-me widget, the section only counts as shown when there is more than
        // one SKU. With it, the section always counts.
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
     * Returns whether a view was added, like the other add helpers.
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
        val btnVfr = productContainer.findViewById<Button>(OL.id.virtual_fit)
        val btnCharts = productContainer.findViewById<Button>(OL.id.measurement_chart)
        val productContainerDiv =
            productContainer.findViewById<View>(OL.id.product_sizebay).findViewById<View>(R.id.product_separator)
        val sizeBayValue: JsonObject? = StoreConfig.getJson(ConfigurationEnum.sizeBay)
        // A missing sizeBay config or a missing key counts as false, which keeps both buttons
        // hidden.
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
        // Any single unavailable SKU is enough to return true.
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
        // A SKU counts as available only when it has a first seller with a quantity above zero and
        // a price above zero. Null or a SKU with no sellers counts as unavailable.
        return sku != null &&
                !(sku.sellers.isEmpty() || sku.sellers[0].Quantity <= 0 || sku.sellers[0].Price <= 0)
    }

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
        // Walks down the tree along the options already picked in the first orderOffset variation
        // widgets. It stops early when a selection has no matching child node, so treeTmp is the
        // deepest node that matches.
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

        // The first call comes from setupVariations. It skips rebuilding the pager there, and
        // every later call rebuilds it for the SKU of the node that was reached.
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
            setSelectedSku(null)
        }

        /*  ADICIONA A ARVORE PARA O PROXIMO NÍVEL  */
        val treeSameLine: MutableList<ProductVariationTree> = ArrayList()
        treeSameLine.add(treeTmp)
        var treeGroupAddPosition: Int

        // Sized by productVariationTreeSize and reused for every level without being cleared. A
        // level that fills fewer slots leaves entries from the previous level after its own.
        val treeGroupAdd: Array<ProductVariationTree?> = arrayOfNulls(productVariationTreeSize)
        for (treeIndex in orderOffset until product.OrderedVarations.size) {
            // Prices are only taken from the first available SKU at the level being updated.
            // Deeper levels start with hasAvailable set, so they never call setPrices.
            var hasAvailable = treeIndex != orderOffset
            treeGroupAddPosition = 0

            // treeSameLine grows while this loop runs, because children are appended inside it.
            // Nodes added at this level are therefore also visited, in breadth order.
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
                    // When a widget reports that its list changed, the rest of this loop is
                    // dropped. Everything from the next level down is recomputed recursively, so
                    // each widget is updated once per pass.
                    updateAllVariations(orderOffset + 1, canHideSingleVariation, this.product)
                    return
                }
            }
        }
    }
}
