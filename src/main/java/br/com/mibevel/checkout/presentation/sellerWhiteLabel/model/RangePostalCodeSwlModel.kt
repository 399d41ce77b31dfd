package br.com.mibevel.checkout.presentation.sellerWhiteLabel.model

import com.google.gson.annotations.SerializedName

/**
 * The address of a postal code and the white-label stores whose ranges hold it.
 */
class RangePostalCodeSwlModel(
    @SerializedName("PostalCode")
    var postalCode: String? = null,
    @SerializedName("Street")
    var street: String? = null,
    @SerializedName("Neighbourhood")
    var neighbourhood: String? = null,
    @SerializedName("City")
    var city: String? = null,
    @SerializedName("StoreList")
    var storeList: List<StoreSwlModel>? = null,
    @SerializedName("ResponseMessageSwl")
    var responseMessageSwl: ResponseMessageSwlModel? = null
)
