package br.com.mibevel.checkout.presentation.sellerWhiteLabel.model

import com.google.gson.annotations.SerializedName

/**
 * The backend's verdict on a postal code for the white-label stores.
 */
class ResponseMessageSwlModel(
    @SerializedName("CodeDescription")
    var codeDescription: ResponsePostalCode? = null,
    @SerializedName("Message")
    var message: String? = null
) {
    companion object {
        enum class ResponsePostalCode {
            VALID, INVALIDPOSTALCODE, NOTAVAILABLEPOSTALCODE
        }
    }
}
