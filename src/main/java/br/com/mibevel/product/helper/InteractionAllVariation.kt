package br.com.mibevel.product.helper

import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.Sku

class InteractionAllVariation {
    companion object {

        /**
         * The sku that has the chosen value of each ordered variation (type 2 colour, 1 size, any
         * other the default one); null while a variation has no value chosen.
         */
        fun returnSelectedSkuByVariations(product: Product, default: String?, size: String?, color: String?): Sku? {
            val chosen = product.OrderedVarations.map {
                it.name to when (it.type) {
                    2 -> color
                    1 -> size
                    else -> default
                }
            }
            if (chosen.any { it.second == null }) return null
            return product.skus.firstOrNull { sku ->
                chosen.all { (name, value) -> sku.variations?.get(name)?.contains(value) == true }
            }
        }
    }
}
