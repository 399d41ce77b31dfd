package br.com.mibevel.subscription.models.dto

import br.com.mibevel.provider.model.ClientAddress

import com.google.gson.annotations.SerializedName

/**
 * A subscription of the client: its products are delivered together to the shipping address.
 */
class DTOSubscriptionGroup(
        @SerializedName("Id") val id: String?,
        @SerializedName("Name") val name: String?,
        @SerializedName("Shipping") val shipping: ClientAddress?)
