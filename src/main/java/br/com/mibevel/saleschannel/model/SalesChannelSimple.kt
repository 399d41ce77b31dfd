package br.com.mibevel.saleschannel.model

/**
 * What the cart and checkout show of the chosen sales channel.
 */
data class SalesChannelSimple(val name: String?, val address: String?, val icon: String?)
