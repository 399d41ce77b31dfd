/*
 * Holds the step that finishes the permission screen: it records the access-terms version from
 * remote configuration as accepted and sends the user to the splash module. It also holds the
 * API-level check that decides whether notification permission must be asked first.
 */
package br.com.mibevel.splash.permission.utils

import android.content.Context
import android.content.Intent
import android.os.Build
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.splash.terms.manager.AccessTermsManager
import br.com.mibevel.splash.terms.model.AppTermInfo
import com.google.gson.Gson

object PermissionUserObject {




    private fun getTerms(): String{
        val termsRawContent = StoreConfig.getJson(ConfigurationEnum.accessTerms)
        val appTermInfo=  termsRawContent?.let {
            Gson().fromJson(it, AppTermInfo::class.java)
        }
        // Falls back to "1.0.0" when the configuration is absent or has no version, the same
        // default AccessTermsPresenter uses.
        return appTermInfo?.version ?: "1.0.0"
    }

       fun savePermission(context: Context, intent: Intent?) {


           val terms = getTerms()

        AccessTermsManager.saveAccessTermsSavedVersion(terms)


        RedirectController.redirect(context, ModuleName.SPLASH_SCREEN, intent)
    }

    fun requestNotificationIsMandatory () : Boolean{
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
    }
}
