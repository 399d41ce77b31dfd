package br.com.mibevel.provider.utils

/**
 * Shape of the store's buttons and fields.
 */
enum class UIFormat {
    ROUNDED, SQUARED
}
