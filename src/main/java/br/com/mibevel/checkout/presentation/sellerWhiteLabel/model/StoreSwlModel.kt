package br.com.mibevel.checkout.presentation.sellerWhiteLabel.model

import com.google.gson.annotations.SerializedName

/**
 * A white-label store: a seller that serves the shop's clients of a region.
 */
class StoreSwlModel(
    @SerializedName("Id")
    var id: String? = null,
    @SerializedName("Name")
    var name: String? = null,
    @SerializedName("City")
    var city: String? = null
)
