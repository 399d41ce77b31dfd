/*
 * Describes one product listed under a brand, nesting its items, which in turn carry images.
 */
package br.com.mibevel.brandspage.model

/**
 * Every field is nullable, including the item list, so readers must handle null as well as empty.
 */
class BrandProductDataResponse(
        val productId: Int?,
        val productName: String?,
        val brand: String?,
        val brandId: Int?,
        val brandImageUrl: String?,
        val categoryId: Int?,
        val productTitle: String?,
        val metaTagDescription: String?,
        val items: List<BrandProductItemDataResponse>?
)
