package br.com.mibevel.utils.ui.helper

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * The app's locale (pt-BR), used for texts, numbers and prices.
 */
object LocaleHelper {
    private val locale = Locale("pt", "BR")

    @JvmStatic
    fun get(): Locale = locale

    @JvmStatic
    fun getCurrency(): Locale = locale

    /**
     * Makes the app's locale the default one and applies it to the context's resources.
     */
    @JvmStatic
    fun setLocale(context: Context) {
        Locale.setDefault(locale)
        val resources = context.resources
        val configuration = Configuration(resources.configuration)
        configuration.setLocale(locale)
        @Suppress("DEPRECATION")
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }
}
