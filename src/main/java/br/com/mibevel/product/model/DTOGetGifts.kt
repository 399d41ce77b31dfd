package br.com.mibevel.product.model

import com.google.gson.annotations.SerializedName

/**
 * Asks for the gifts that come with a quantity of a sku from a seller.
 */
data class DTOGetGifts(
        @SerializedName("SkuId") val skuId: String,
        @SerializedName("Quantity") val quantity: Int,
        @SerializedName("SellerId") val sellerId: String?
)
