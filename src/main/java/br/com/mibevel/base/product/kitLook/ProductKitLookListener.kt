/*
 * Receives kit-look row events: checkbox toggles and the SKU chosen through variations.
 */
package br.com.mibevel.base.product.kitLook

import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku

interface ProductKitLookListener {

    fun onItemSelected(checked: Boolean, product: Product?)

    fun onClickSku(sku: Sku)
}
