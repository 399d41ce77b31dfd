/*
 * Runs as a splash screen that checks connectivity and device state, then starts three downloads
 * at once (store preference, theme, font), and routes the user once all three have answered. Both
 * success and failure callbacks add to a shared counter, and onCompleteDownload acts only when
 * that counter reaches totalEssentials. It then reads the results back from Cache and leads to an
 * update prompt, the terms screen, login, email consult or openApp. A companion-level appOpen flag
 * lets later instances in the same process skip the downloads. Retry buttons call init again,
 * which repeats the whole sequence.
 */
package br.com.mibevel.base

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import br.com.mibevel.base.consult.ConsultEmailActivity
import br.com.mibevel.base.utils.EmulatorDetector
import br.com.mibevel.base.utils.ExceptionHandler
import br.com.mibevel.base.utils.Methods
import br.com.mibevel.base.utils.RootDetector
import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.configurationpresenter.ConfigurationCallback
import br.com.mibevel.configurationpresenter.ConfigurationService
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.CustomMenu
import br.com.mibevel.provider.model.DTOMibevelVersion
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.MibevelTheme
import br.com.mibevel.provider.model.Redirect
import br.com.mibevel.provider.model.Redirect.RedirectType
import br.com.mibevel.provider.model.StorePreference
import br.com.mibevel.provider.model.Version
import br.com.mibevel.redirect.utils.RedirectEvaluator
import br.com.mibevel.service.MibevelApplication
import br.com.mibevel.service.Service
import br.com.mibevel.service.ServiceCallback
import br.com.mibevel.service.ServiceFile
import br.com.mibevel.service.singleton.Cache
import br.com.mibevel.service.singleton.MibevelConfig
import br.com.mibevel.service.singleton.MibevelServiceConfig
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.service.singleton.StoreTheme
import br.com.mibevel.splash.permission.presentation.PermissionActivity
import br.com.mibevel.splash.terms.manager.AccessTermsManager
import br.com.mibevel.utils.base.ClientUtils
import br.com.mibevel.utils.base.DeviceUtil
import br.com.mibevel.utils.base.LoginUtils
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.extensions.getApplicationVersion
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.helper.LocaleHelper
import br.com.mibevel.utils.ui.widget.MibevelPlaceHolder
import com.google.gson.Gson
import java.io.File

/**
 * Subclasses may override openApp, showLoadingError and the download callbacks; overrides of the
 * callbacks must call super or the counter never reaches totalEssentials.
 */
open class InitializedScreen: MibevelBaseActivity() {
    /**
     * Counts reported downloads, successes and failures alike; it is reset to 0 in loadEssentials
     * so that a retry starts counting again.
     */
    private var loadedEssentials: Int = 0
    /**
     * Holds 0 while the store preference is usable, otherwise the error code of the last failed
     * config or SizeBay request; showLoadingError treats -2 as the retry case and any other value
     * as the redirect case.
     */
    private var essentialConfigLoad: Int = 0
    private var loadingContainer: View? = null
    private var errorLoadingPlaceHolder: MibevelPlaceHolder? = null
    private var redirectToClienteWebSite: MibevelPlaceHolder? = null

    protected enum class DownloadType { CONFIG, THEME, FONT }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // init exception handler
        Thread.setDefaultUncaughtExceptionHandler(ExceptionHandler(applicationContext))

        // init is also the retry target of both error placeholders, so everything from here on
        // runs again on each retry.
        init()
    }

    private fun init() {
        val context = getContext()
        LocaleHelper.setLocale(context)
        // Must run before postCreate, because showLoadingError relies on the views found there.
        changeImageToLayout()
        postCreate()
    }

    private fun postCreate() {
        if (!Methods.isNetworkConnected(getContext())) {
            // -2 selects the plain retry placeholder rather than the redirect one.
            showLoadingError(-2)
        } else if (EmulatorDetector.isEmulator() || RootDetector.isRooted(applicationContext)) {
            // Any value other than -2 shows the redirect placeholder with its website footer link.
            showLoadingError(0)
        } else {
            StoreTheme.init(this)
            // Puts the session key into MibevelServiceConfig before any request in this class is
            // started.
            configureSessionKey()
            clearCartOnFirstStartUp()
            loadEssentials()
        }
    }

    private fun changeImageToLayout() {
        setContentView(R.layout.activity_splash_screen)
        loadingContainer = findViewById(R.id.splash_loading_container)
        errorLoadingPlaceHolder = findViewById(R.id.splash_screen_error_placeholder)
        errorLoadingPlaceHolder?.button?.setCustomColor(ContextCompat.getColor(context, R.color.splash_button_color))
        redirectToClienteWebSite = findViewById(R.id.splash_screen_error_redirect_placeholder)
    }

    private fun openPermissionTerms() {
        val intent = intent
        val permissionIntent = Intent(this, PermissionActivity::class.java)
        // Extras and data are copied only when the launch intent carries data, so a plain launch
        // opens the terms screen with an empty intent.
        if (intent.data != null) {
            permissionIntent.putExtras(intent)
            permissionIntent.data = intent.data
            // Set a flag on the intent to indicate that the action to be executed is action view
            if (intent.action == Intent.ACTION_VIEW) {
                permissionIntent.putExtra("IsFromActionView", true)
            }
        }
        startActivity(permissionIntent)
    }

    protected open fun showLoadingError(failEssentialsConfig: Int) {
        loadingContainer?.gone()
        if (failEssentialsConfig == -2) {
            errorLoadingPlaceHolder?.apply {
                visible()
                setTitle(R.string.this_was_unexpected)
                setSubtitle(R.string.error_loading_app_on_initialized)
                setButtonText(R.string.try_again)
                setButtonOnClickListener{ init() }
            }
        } else {
            redirectToClienteWebSite?.apply {
                visible()
                setTitle(R.string.this_was_unexpected_redirect)
                setSubtitle(R.string.error_loading_app_on_initialized_redirect)
                setButtonText(R.string.try_again)
                setFooterText(R.string.error_loading_app_on_initialized_redirect_footer)
                setButtonOnClickListener{ init() }
                setFooterTextClickListener{ redirectToClientWebSite() }
            }
        }
    }

    private fun configureSessionKey() {
        val context = this
        // A key is generated only when none is stored; it is then read back so the config always
        // holds the persisted value.
        if (TextUtils.isEmpty(Methods.getSessionKey(context))) {
            Methods.setSessionKey(context)
        }
        MibevelServiceConfig.sessionKey = Methods.getSessionKey(context)
    }

    private fun clearCartOnFirstStartUp() {
        // Clean cart on first start up
        val prefs = MibevelConfig.getInstance().getSharedPreferences(this)
        // A missing key reads as true, so the cart is cleared once and the flag is stored as false
        // afterwards.
        if (prefs.getBoolean(FIRST_OPEN, true)) {
            val editor = prefs.edit()
            CartRepository.getInstance().clearCart()
            editor.putBoolean(FIRST_OPEN, false)
            editor.apply()
        }
    }

    private fun loadEssentials() {
        loadedEssentials = 0

        // appOpen survives across instances in the process, so once an earlier instance reached
        // initializeApp, later ones skip all three downloads.
        if(appOpen) {
            initializeApp()
            return
        }

        // One Cache instance is shared by the callbacks below, which may finish in any order.
        val cache = Cache()

        val context = this
        ConfigurationService.getInstance(context).getStorePreference(object : ConfigurationCallback.StorePreferenceReturn {
            override fun returnSuccess(result: StorePreference) {
                // A success resets the code, so a retry that works clears an earlier failure.
                essentialConfigLoad = 0
                cache.saveStorePreference(result)
                StoreConfig.updateConfig(result)
                // Download menu icons
                downloadMenuIcons(StoreConfig.getNavigationMenu(result.configuration))
                onDownloadSuccess(DownloadType.CONFIG)
            }

            override fun returnError(error: MibevelError) {
                essentialConfigLoad = error.code
                onDownloadFailed(DownloadType.CONFIG)
            }
        })

        ConfigurationService.getInstance(context).getMibevelTheme(object : ConfigurationCallback.MibevelThemeReturn {
            override fun returnSuccess(result: MibevelTheme) {
                cache.saveTheme(result)
                onDownloadSuccess(DownloadType.THEME)
            }

            override fun returnError(error: MibevelError) {
                onDownloadFailed(DownloadType.THEME)
            }
        })

        val fontFile = Methods.getMibevelFontFile(context)

        // The directory is created only when neither the font file nor the directory exists; a
        // failed mkdir is only logged and the download is still attempted.
        if (!(fontFile.exists() || Methods.getMibevelFontPath(context).exists() || Methods.getMibevelFontPath(context).mkdir())) {
            Log.wtf(javaClass.simpleName, "Unable to create path \"" + Methods.getMibevelFontPath(context) + "\"")
        }

        ServiceFile.get(getString(R.string.MIBEVEL_FONT_URL), fontFile, object : ServiceFile.Callback {

            override fun onSuccess(file: File) {
                onDownloadSuccess(DownloadType.FONT)
            }

            override fun onError(error: MibevelError) {
                onDownloadFailed(DownloadType.FONT)
            }
        })
    }

    /**
     * A null menu does nothing; section and item icons that are null or empty are skipped, and
     * each remaining icon is handed to downloadImageForCache.
     */
    private fun downloadMenuIcons(menu: CustomMenu?) {
        menu?.let {
            for (sectionItem in it.sections) {

                // Download menu section icon
                if (sectionItem.icon?.isNotEmpty() == true) {
                    Methods.downloadImageForCache(MibevelApplication.getInstance(), sectionItem.icon!!)
                }

                for (menuItem in sectionItem.items) {

                    // Download menu item icon
                    if (menuItem.icon?.isNotEmpty() == true) {
                        Methods.downloadImageForCache(MibevelApplication.getInstance(), menuItem.icon!!)
                    }
                }
            }
        }
    }

    /**
     * The type is unused here; it only lets subclasses tell the three downloads apart.
     */
    protected open fun onDownloadSuccess(type: DownloadType) {
        loadedEssentials++
        onCompleteDownload()
    }

    protected open fun onDownloadFailed(type: DownloadType) {
        loadedEssentials++
        onCompleteDownload()
    }

    private fun onCompleteDownload() {
        // Runs once all three downloads (config, theme, font) have reported, success or failure
        // alike, since both paths bump the counter.
        if (loadedEssentials == totalEssentials) {
            // The SizeBay request does not hold up startup; if it fails, it calls
            // onDownloadFailed, which pushes the counter past totalEssentials, so this block does
            // not run again.
            if (StoreConfig.getObjectAny(ConfigurationEnum.sizeBay) != null &&
                    DeviceUtil.getDeviceInfo(getContext(), DeviceUtil.InfoType.SizeBaySessionId).isNullOrEmpty() &&
                    !loadedSizebay) {
                loadSizeBayId()
            }
            // Create the session if it was not created yet
            initializeSession()

            // Results are read from the cache rather than from the callbacks, so a failed theme
            // download still passes when an earlier run left a cached theme, and a failed font
            // download passes when the file already exists.
            val cache = Cache()
            val storePreference = cache.getStorePreference()
            val theme = cache.getTheme()
            val fontFile = Methods.getMibevelFontFile(this)
            // The config must also have loaded in this run: essentialConfigLoad has to be 0 even
            // when a cached store preference exists.
            if (essentialConfigLoad == 0 && storePreference != null && theme != null && fontFile.exists()) {
                StoreConfig.updateConfig(storePreference)
                StoreTheme.getInstance().setMibevelTheme(theme)
                initializeApp()
            } else {
                showLoadingError(essentialConfigLoad)
            }
        }
    }

    private fun initializeSession() {
        // loadedSession belongs to this instance, so every new instance posts the session again
        // until one succeeds; a failure goes to showError and does not stop startup.
        if(!loadedSession) {
            Service.post(
                    "${MibevelServiceConfig.url}/$SESSIONS",
                    null, object : ServiceCallback {
                override fun returnSuccess(stringReturn: String) {
                    loadedSession = true
                }

                override fun returnError(error: MibevelError) {
                    showError(error)
                }
            })
        }
    }

    private fun initializeApp() {
        // A missing applicationRequiredVersion entry leaves dto null, which skips the version
        // check.
        val dto = StoreConfig.getJson(ConfigurationEnum.applicationRequiredVersion)?.let {
            Gson().fromJson(it, DTOMibevelVersion::class.java)
        }

        // If required version compares bigger than current version, app needs an update
        if (dto?.version != null && Version.parse(dto.version).compareTo(Version.parse(getApplicationVersion())) > 0) {
            showUpdateAppPlaceHolder(dto.title, dto.message)
            return
        }

        // The terms screen takes over and this activity finishes, so appOpen stays false and the
        // next instance downloads the essentials again.
        if (AccessTermsManager.requiresTerms()) {
            openPermissionTerms()
            finish()
            return
        }

        // Set before the login checks, so even a user sent to login or email consult skips the
        // downloads on the next start in this process.
        appOpen = true

        // initialize, sendOpenApp and dispose must keep this order, because the open event is sent
        // between setup and teardown.
        ExternalApis.initialize(this)
        ExternalApis.sendOpenApp()
        ExternalApis.dispose(this)

        // openApp runs before the login checks, so the login or consult screen is started after
        // the main screen has been launched.
        this.openApp(intent)

        if (LoginUtils.requiredLogin() && !ClientUtils.isLogged()) {
            // openLoginScreem finishes this activity itself, so the final finish below is not
            // reached.
            openLoginScreem()
            return
        }

        val setLoginFlowByEmailQuery = StoreConfig.getBoolean(ConfigurationEnum.setLoginFlowByEmailQuery)

        // Open email consult screen
        if (setLoginFlowByEmailQuery && !ClientUtils.isLogged()) {
            // This activity is not finished here, since the intent's CLEAR_TASK flag clears the
            // existing task.
            openConsultEmail()
            return
        }

        // The splash finishes only on this last path; with preventFinishOnStart set to true it
        // stays alive.
        if(!preventFinishOnStart) {
            finish()
        }

    }

    private fun openConsultEmail() {
        val intent = Intent(this, ConsultEmailActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
    }

    private fun openLoginScreem(){
        val intent = Intent(this, LoginActivity::class.java)
        startActivity(intent)
        finish()
    }

    /**
     * Opens application
     * This code will be executed on open app, so if you want add code before or after open the app
     * you need to override this method and call super
     */
    protected open fun openApp(intent: Intent) {
        FastInitializedScreen.openApp(this, intent)
    }

    private fun showUpdateAppPlaceHolder(title: String?, message: String?) {
        loadingContainer?.gone()
        errorLoadingPlaceHolder?.apply {
            visible()
            // Default texts are used only when both values are null; if only one is null, that
            // null is passed on as it is.
            val noText = title == null && message == null
            setTitle(if(noText) getString(R.string.label_app_upgrade_required_title) else title)
            setSubtitle(if(noText) getString(R.string.label_app_upgrade_required_message) else message)
            setButtonText(R.string.label_app_upgrade_button_title)
            // The button opens an AppRate redirect through RedirectEvaluator rather than retrying.
            setButtonOnClickListener{ RedirectEvaluator.evaluate(this@InitializedScreen.context, Redirect(RedirectType.AppRate)) }
        }
    }

    private fun redirectToClientWebSite() {
        val link = context.getString(R.string.VTEX_WEBSITE)

        // An empty website string turns the footer link into a no-op.
        if (link.isEmpty()) return

        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))

        startActivity(intent)
    }

    private var loadedSizebay = false
    private var loadedSession = false

    private fun loadSizeBayId(){
        Service.get(getString(R.string.SIZEBAY_SESSION_URL), object : ServiceCallback{
            override fun returnSuccess(stringReturn: String) {
                // The response body has its quote characters removed before it is stored, so a
                // body of "\"abc\"" is saved as abc.
                DeviceUtil.setDevice(context, DeviceUtil.InfoType.SizeBaySessionId, stringReturn.replace("\"", ""), false)
                loadedSizebay = true
            }

            override fun returnError(error: MibevelError) {
                essentialConfigLoad = error.code
                // The failure is reported as a CONFIG failure, so it also sets the error code that
                // showLoadingError will use.
                onDownloadFailed(DownloadType.CONFIG)
            }
        })
    }

    companion object {
        const val OPEN_STORE_LOCATION_ID = "ExtraOpenStoreLocationId"
        private const val FIRST_OPEN = "firstOpen"
        /**
         * Lives in the companion object, so it is shared by all instances until the process ends.
         */
        private var appOpen = false
        /**
         * Matches the three downloads started in loadEssentials: config, theme and font.
         */
        private const val totalEssentials = 3
        private const val SESSIONS = "sessions"
    }

    private var preventFinishOnStart = false
}
