package br.com.mibevel.product.model

import com.google.gson.annotations.SerializedName

/**
 * A gift that comes with a sku of a product.
 */
data class ProductGift(
        @SerializedName("Description") val description: String?,
        @SerializedName("Image") val image: String?
)
