package br.com.mibevel.redirect.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

import br.com.mibevel.controller.Controller
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.provider.model.Redirect
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.redirect.interfaces.RedirectInterface
import br.com.mibevel.redirect.model.RedirectWithCustomString
import br.com.mibevel.saleschannel.controller.SalesChannelController

object RedirectEvaluator {
    const val SCREEN_TITLE = "ScreenTitleExtra"

    @JvmStatic
    fun isEnabled(context: Context, redirect: Redirect?): Boolean {
        if (redirect == null) {
            return false
        }
        // Type 26 is enabled only while a sales channel exists; unmapped types are disabled.
        return when (redirect.type) {
            // push image, notification settings and app rating need no module check
            8,
            22,
            23 -> true
            // This mirrors the check in evaluate, so a disabled type 26 also returns false there.
            26 -> SalesChannelController.hasSalesChannel()
            else -> getModuleInterface(redirect, false)?.isEnabled() ?: false
        }
    }

    /**
     * Returns false without redirecting when no module maps to the type or the module reports
     * itself disabled.
     */
    private fun evaluate(context: Context, redirect: RedirectInterface?, param: Any? = null): Boolean {
        if (redirect == null || !redirect.isEnabled()) {
            return false
        }
        redirect.redirect(context, param)
        return true
    }

    /**
     * Checking hasAction first returns false for an unregistered action instead of calling it.
     */
    private fun callAction(context: Context, module: ModuleName, action: String, param: Any?): Boolean {
        return Controller.hasAction(module, action) &&
                Controller.callAction(context, module, action, param)
    }

    @JvmStatic
    @Deprecated("Does not pass Title or Param", replaceWith = ReplaceWith("RedirectEvaluator.evaluate(context, redirect)", "br.com.mibevel.redirect.utils.RedirectEvaluator"))
    fun evaluate(context: Context, redirect: Redirect, s: String?): Boolean {
        return evaluate(context, redirect, s, null)
    }

    @JvmStatic
    @Deprecated("Does not pass Title or Param", replaceWith = ReplaceWith("RedirectEvaluator.evaluate(context, redirect)", "br.com.mibevel.redirect.utils.RedirectEvaluator"))
    fun evaluate(context: Context, redirect: Redirect, title: String?, param: Any? = null): Boolean {
        // Both title and param are dropped; only the redirect's own fields reach the module.
        return evaluate(context, redirect)
    }

    @JvmStatic
    fun evaluate(context: Context, redirect: Redirect): Boolean {
        return when (redirect.type) {
            // Search types 3 and 4 are wrapped with a null custom string instead of passing the
            // raw redirect.
            3,
            4 -> evaluate(context, getModuleInterface(redirect), RedirectWithCustomString(redirect, null))

            // notification settings
            22 -> startNotificationSettingsActivity(context)
            // app rating
            23 -> doAppRate(context)
            // logoff
            25 -> callAction(context, ModuleName.LOGIN, "defaultLogoffAction", null)
            // sales channel logoff
            26 -> {
                if (SalesChannelController.hasSalesChannel()) {
                    SalesChannelController.logoffSalesChannel(context)
                    true
                } else {
                    false
                }
            }
            else -> evaluate(context, getModuleInterface(redirect), redirect)
        }
    }

    @JvmStatic
    fun getModuleInterface(redirect: Redirect?): RedirectInterface? {
        return getModuleInterface(redirect, true)
    }

    private fun getModuleInterface(redirect: Redirect?, countClick: Boolean): RedirectInterface? {
        if (redirect == null) {
            return null
        }
        val module = when (redirect.type) {
            0 -> ModuleName.PRODUCT
            1,
            2,
            3,
            4,
            7,
            30,
            59 -> ModuleName.SEARCH_RESULT
            5 -> ModuleName.CART
            6,
            10 -> ModuleName.ORDER
            8 -> ModuleName.PUSH_IMAGE
            9,
            46 -> ModuleName.HOME
            11 -> ModuleName.CATEGORY_TREE
            12 -> ModuleName.SHOPPING_LIST
            14 -> ModuleName.STORE_MAP
            15 -> ModuleName.CALL_CENTER
            16,
            39 -> ModuleName.MAGAZINE
            17 -> ModuleName.SETTINGS
            18 -> ModuleName.USER_MESSAGES
            19 -> ModuleName.FAVORITES
            21 -> ModuleName.CUSTOM_PAGE
            24 -> ModuleName.REPORT_BUG
            25,
            1002 -> ModuleName.LOGIN
            27 -> ModuleName.ORDER_LIST
            28 -> ModuleName.USER_RATINGS
            29 -> ModuleName.EXTERNAL_BROWSER
            31 -> ModuleName.TECHNICAL_ASSISTANCE
            32,
            42 -> ModuleName.USER_POINTS_PROGRAM
            37 -> ModuleName.FREQUENTLY_ASKED_QUESTIONS
            38 -> ModuleName.INCIDENT
            40 -> ModuleName.SAC
            41 -> ModuleName.ALBUM_EVENT
            43 -> ModuleName.PUSH_LIST
            44 -> ModuleName.ALBUM_LOOK_BOOK
            45 -> ModuleName.ALBUM_BROWSER
            47 -> ModuleName.ZEN_DESK_CHAT
            48 -> ModuleName.ZEN_DESK_SUPPORT
            49 -> ModuleName.QR_CODE_SCANNER
            50 -> ModuleName.SUBSCRIPTION
            51 -> ModuleName.REMINDERS
            52 -> ModuleName.LIVE_STREAM
            53 -> ModuleName.INTERNAL_BROWSER
            54 -> ModuleName.POMPEIA_BLOG
            55 -> ModuleName.POMPEIA_CARD
            56 -> ModuleName.AUGMENTED_REALITY
            58 -> ModuleName.CLUB
            60 -> ModuleName.BRANDS_PAGE
            61 -> ModuleName.BRANDS_LIST
            1001 -> ModuleName.SPLASH_SCREEN
            1003 -> ModuleName.EDIT_CLIENT_PASSWORD
            1004 -> ModuleName.EDIT_CLIENT
            1006 -> ModuleName.CASHBACK
            1007 -> ModuleName.PDF_VIEW

            else -> null
        } ?: return null

        // titled redirects count as menu clicks, except for search screens
        if (countClick) redirect.title?.let {
            if (it.isNotEmpty() && module != ModuleName.SEARCH_RESULT && module != ModuleName.SEARCH) {
                ExternalApis.clickMenuItem(module.name)
            }
        }

        // This may still be null when no controller is registered for the module.
        return RedirectController.getRedirect(module)
    }

    private fun doAppRate(context: Context): Boolean {
        val uri = Uri.parse("market://details?id=" + context.packageName)
        val goMarket = Intent(Intent.ACTION_VIEW, uri)
        try {
            context.startActivity(goMarket)
        } catch (e1: ActivityNotFoundException) {
            context.startActivity(Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + context.packageName)))
        }

        // Always true once an activity starts, even through the fallback.
        return true
    }

    private fun startNotificationSettingsActivity(context: Context): Boolean {
        context.startActivity(createNotificationSettingsIntent(context))
        return true
    }

    fun createNotificationSettingsIntent(context: Context): Intent {
        val intent = Intent()

        intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
        // The "app_package" and "app_uid" extras are sent alongside EXTRA_APP_PACKAGE so the
        // settings screen gets both the legacy keys and the platform key.
        intent.putExtra("app_package", context.packageName)
        intent.putExtra("app_uid", context.applicationInfo.uid)
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)

        return intent
    }
}
