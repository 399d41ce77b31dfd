/*
 * Carries one item of a product, with its names and a nullable image list.
 */
package br.com.mibevel.brandspage.model

class BrandProductItemDataResponse(
        val itemId: Int?,
        val name: String?,
        val nameComplete: String?,
        val images: List<BrandProductItemImageDataResponse>?
)
