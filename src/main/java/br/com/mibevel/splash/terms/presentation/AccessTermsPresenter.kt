/*
 * Reads the access-terms entry from configuration to fill the view with its HTML. On acceptance it
 * stores the version and asks the view to restart the app through the splash module.
 */
package br.com.mibevel.splash.terms.presentation

import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.splash.terms.manager.AccessTermsManager
import br.com.mibevel.splash.terms.model.AppTermInfo
import com.google.gson.Gson

class AccessTermsPresenter (
        private val view : AccessTermsContract.View
) : AccessTermsContract.Presenter {

    override fun init() {
        implementOptInText()

    }

    /**
     * Refusing only clears the loading dialog. Accepting saves the configured version, or "1.0.0"
     * if there is none, then reloads the app.
     */
    override fun setAccessTerms(accept: Boolean){
        view.showLoadingDialog()

        if (!accept){
            view.dismissLoadingDialog()
        } else {
            val jsonObj = StoreConfig.getJson(ConfigurationEnum.accessTerms)
            val appTermInfo = jsonObj?.let { Gson().fromJson(it, AppTermInfo::class.java) }
            val version = appTermInfo?.version ?: "1.0.0"
            AccessTermsManager.saveAccessTermsSavedVersion(version)
            view.reloadApp()
        }
    }

    override fun implementOptInText() {
        val jsonObject = StoreConfig.getJson(ConfigurationEnum.accessTerms)
        val appTermInfo = jsonObject?.let { Gson().fromJson(it, AppTermInfo::class.java) }
        val optInHtml = appTermInfo?.html!!

        // An empty HTML string leaves the WebView unchanged.
        if (optInHtml.isNotEmpty()){
            view.setOptInText(optInHtml)
        }
    }



}
