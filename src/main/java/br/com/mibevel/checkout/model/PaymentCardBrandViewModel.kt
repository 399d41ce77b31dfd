package br.com.mibevel.checkout.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A card brand that a payment method takes: the numbers it recognises (Pattern, a regular
 * expression of their start), the masks of its number and security code, and the fields it asks for.
 */
data class PaymentCardBrandViewModel(
    @SerializedName("Id") val id: Int,
    @SerializedName("Name") val name: String?,
    @SerializedName("Pattern") val pattern: String,
    @SerializedName("NumberMask") val numberMask: String,
    @SerializedName("CodeMask") val codeMask: String,
    @SerializedName("CodeTitle") val codeTitle: String?,
    @SerializedName("CodeIcon") val codeIcon: Boolean,
    @SerializedName("HasName") val hasName: Boolean,
    @SerializedName("HasDocument") val hasDocument: Boolean,
    @SerializedName("HasValidate") val hasValidate: Boolean
) : Serializable {
    override fun toString() = name.orEmpty()
}
