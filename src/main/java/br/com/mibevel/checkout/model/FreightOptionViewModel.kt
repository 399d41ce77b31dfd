package br.com.mibevel.checkout.model

import br.com.mibevel.utils.ui.formatter.FreightFormatter

/**
 * A freight option as the checkout lists it; the pick-up freights of a group come as one withdraw
 * option, without an id.
 */
data class FreightOptionViewModel(
    val id: String?,
    val description: String?,
    val price: Pair<Float, Float>,
    val deliveryTime: Pair<FreightFormatter.DisplayTime, FreightFormatter.DisplayTime>,
    val isWithdraw: Boolean,
    val hasDeliveryWindow: Boolean
)
