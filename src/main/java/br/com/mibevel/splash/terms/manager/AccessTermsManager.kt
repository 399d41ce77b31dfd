/*
 * Stores the accepted access-terms version in shared preferences and decides whether the user must
 * see the terms again by comparing it with the version in remote configuration.
 */
package br.com.mibevel.splash.terms.manager

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.Version
import br.com.mibevel.service.MibevelApplication
import br.com.mibevel.service.singleton.MibevelConfig
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.splash.terms.model.AppTermInfo
import com.google.gson.Gson

object AccessTermsManager {
    private const val SAVED_VERSION_ACCESS_TERMS = "SAVED_VERSION_ACCESS_TERMS"

    fun saveAccessTermsSavedVersion(version: String) {
        getSharedPreference().edit {
            putString(
                    SAVED_VERSION_ACCESS_TERMS, version
            )
        }
    }

    /**
     * No configuration, or an empty configured version, gives false. A configured version with
     * nothing saved gives true. Otherwise, say saved "1.0.0" and configured "1.1.0", the answer is
     * true only if Version orders the configured one higher, so an equal or older configured
     * version needs no new acceptance.
     */
    fun requiresTerms(): Boolean {
        val termsRawContent = StoreConfig.getJson(ConfigurationEnum.accessTerms)

        val appTermInfo = termsRawContent?.let {
            Gson().fromJson(it, AppTermInfo::class.java)
        } ?: return false

        val version = appTermInfo.version
        val currentSavedTerms = getSharedPreference().getString(SAVED_VERSION_ACCESS_TERMS, "")
        return if (version.isNullOrEmpty()) {
            false
        } else if (currentSavedTerms.isNullOrEmpty()) {
            true
        } else {
            val internalSavedTerms = Version.parse(currentSavedTerms)
            val newTerms = Version.parse(version)
            newTerms > internalSavedTerms
        }
    }

    private fun getContext(): Context = MibevelApplication.getInstance()

    private fun getSharedPreference(): SharedPreferences =
            MibevelConfig.getInstance().getSharedPreferences(getContext())
}
