package br.com.mibevel.externalapis.interfaces

/**
 * Decides whether an integration runs in this build and creates its api.
 */
interface ExternalApisController {
    fun isEnabled(): Boolean
    fun create(): ExternalApisInterface
    fun requirePermissions(): List<String>
}
