package br.com.mibevel.cart.interfaces

/**
 * Whoever handles what the customer does on a cart line.
 */
interface CartItemInteraction
