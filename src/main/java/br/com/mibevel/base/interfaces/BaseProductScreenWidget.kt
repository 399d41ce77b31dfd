package br.com.mibevel.base.interfaces

import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku

/**
 * A section of the product screen that follows the sku the customer has chosen.
 */
interface BaseProductScreenWidget {
    fun onSelectSku(product: Product, sku: Sku)
    fun onDeselectSku(product: Product)
}
