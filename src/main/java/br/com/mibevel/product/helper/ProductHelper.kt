package br.com.mibevel.product.helper

import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Seller
import br.com.mibevel.provider.model.Sku

object ProductHelper {

    /**
     * The first sku that can be bought, else the first sku.
     */
    fun getSkuAvailable(product: Product): Sku =
            product.skus.firstOrNull { it.isAvailable } ?: product.skus.first()

    /**
     * The first seller with stock, else the first seller.
     */
    fun getSellerAvailable(sku: Sku): Seller =
            sku.sellers.firstOrNull { it.Quantity > 0 } ?: sku.sellers.first()
}
