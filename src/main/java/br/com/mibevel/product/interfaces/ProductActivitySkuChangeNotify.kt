package br.com.mibevel.product.interfaces

import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku

/**
 * A view of the product screen that follows the chosen sku (null when none is chosen).
 */
interface ProductActivitySkuChangeNotify {
    fun onSkuChange(product: Product, sku: Sku?)
}
