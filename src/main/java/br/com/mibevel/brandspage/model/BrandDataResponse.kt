/*
 * Carries one brand entry, with every field nullable when absent.
 */
package br.com.mibevel.brandspage.model

class BrandDataResponse(
        val Id: Int?,
        val Name: String?,
        val Active: Boolean?,
        val IsSpotlight: Boolean?,
        val ImageUrl: String?
)
