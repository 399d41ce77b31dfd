package br.com.mibevel.base.dialog.model

/**
 * The store's texts for products sold in its shops only (config configRetailStoreAlert).
 */
data class ConfigRetailStoreDialog(
        val title: String? = null,
        val message: String? = null,
        val pdpButtonText: String? = null
)
