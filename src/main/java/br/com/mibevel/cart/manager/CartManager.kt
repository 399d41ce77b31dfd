package br.com.mibevel.cart.manager

/**
 * The app's cart store.
 */
object CartManager : CartRepository()
