/*
 * Wraps the image address for a product item, which may be null.
 */
package br.com.mibevel.brandspage.model

class BrandProductItemImageDataResponse(
        val imageUrl: String?
)
