/*
 * Carries a brand's detail fields, where any value may arrive as null.
 */
package br.com.mibevel.brandspage.model

class BrandDetailDataResponse(
        val Id: Int?,
        val Name: String?,
        val Active: Boolean?,
        val Title: String?,
        val MetaTagDescription: String?,
        val ImageURL: String?
)
