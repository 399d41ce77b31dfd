/*
 * Turns a Redirect into navigation: isEnabled reports whether a redirect could run, and evaluate
 * performs it and returns whether anything was started. Most types map to a ModuleName whose
 * RedirectInterface comes from RedirectController and is asked isEnabled before redirect is
 * called. Notification settings, app rating, logoff and sales channel change are handled directly
 * instead. Resolving through the public getModuleInterface also reports a menu click to
 * ExternalApis, while isEnabled resolves without counting one.
 */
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
import br.com.mibevel.provider.model.Redirect.RedirectType
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.redirect.interfaces.RedirectInterface
import br.com.mibevel.redirect.model.RedirectWithCustomString
import br.com.mibevel.saleschannel.controller.SalesChannelController

object RedirectEvaluator {
    const val SCREEN_TITLE = "ScreenTitleExtra"

    @JvmStatic
    fun isEnabled(context: Context, redirect: Redirect?): Boolean {
        // A null redirect is never enabled.
        if (redirect == null) {
            return false
        }
        // Image, Notifications and AppRate are always enabled, and ChangeSalesChannel depends on
        // whether a sales channel is active. Every other type asks its module's interface, giving
        // false when the type maps to no module or no interface is returned. Passing false means
        // this check never reports a menu click.
        return when (redirect.type) {
            // push image, notification settings and app rating need no module check
            RedirectType.Image,
            RedirectType.Notifications,
            RedirectType.AppRate -> true
            RedirectType.ChangeSalesChannel -> SalesChannelController.hasSalesChannel()
            else -> getModuleInterface(redirect, false)?.isEnabled() ?: false
        }
    }

    /**
     * A null or disabled interface returns false without navigating; otherwise the interface is
     * told to redirect with param and true is returned.
     */
    private fun evaluate(context: Context, redirect: RedirectInterface?, param: Any? = null): Boolean {
        if (redirect == null || !redirect.isEnabled()) {
            return false
        }
        redirect.redirect(context, param)
        return true
    }

    /**
     * Used by Logoff: true only when the module exposes the action and the call itself returns
     * true. The && short-circuit means callAction is never invoked for an action the module lacks.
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
        return evaluate(context, redirect)
    }

    @JvmStatic
    fun evaluate(context: Context, redirect: Redirect): Boolean {
        // Fulltext and AllStore resolve to SEARCH_RESULT but receive a RedirectWithCustomString
        // wrapping the redirect with a null string. Every type not listed goes through its module
        // interface with the Redirect itself as param.
        return when (redirect.type) {
            RedirectType.Fulltext,
            RedirectType.AllStore -> evaluate(context, getModuleInterface(redirect), RedirectWithCustomString(redirect, null))

            // notification settings
            RedirectType.Notifications -> startNotificationSettingsActivity(context)
            // app rating
            RedirectType.AppRate -> doAppRate(context)
            // logoff
            RedirectType.Logoff -> callAction(context, ModuleName.LOGIN, "defaultLogoffAction", null)
            // sales channel logoff
            RedirectType.ChangeSalesChannel -> {
                // Mirrors isEnabled: with no active sales channel nothing is started and false is
                // returned.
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
        // Public resolution counts a menu click when the redirect has a title; isEnabled uses the
        // non-counting variant.
        return getModuleInterface(redirect, true)
    }

    /**
     * Maps a redirect type to the module that handles it. Logoff maps to LOGIN here, so isEnabled
     * checks the login module, while evaluate handles Logoff through callAction instead. Types not
     * listed, such as Notifications, AppRate and ChangeSalesChannel, return null.
     */
    private fun getModuleInterface(redirect: Redirect?, countClick: Boolean): RedirectInterface? {
        if (redirect == null) {
            return null
        }
        // The elvis return exits before click reporting, so unmapped types never count a click.
        val module = when (redirect.type) {
            RedirectType.Product -> ModuleName.PRODUCT
            RedirectType.Category,
            RedirectType.Collection,
            RedirectType.Fulltext,
            RedirectType.AllStore,
            RedirectType.Hotsite,
            RedirectType.BrandRedirect,
            RedirectType.Banner -> ModuleName.SEARCH_RESULT
            RedirectType.Cart -> ModuleName.CART
            RedirectType.ClientOrders,
            RedirectType.Profile -> ModuleName.ORDER
            RedirectType.Image -> ModuleName.PUSH_IMAGE
            RedirectType.Home,
            RedirectType.CategoryWithBanners -> ModuleName.HOME
            RedirectType.CategoryTree -> ModuleName.CATEGORY_TREE
            RedirectType.ShoppingList -> ModuleName.SHOPPING_LIST
            RedirectType.StoreMap -> ModuleName.STORE_MAP
            RedirectType.CallCenter -> ModuleName.CALL_CENTER
            RedirectType.Magazine,
            RedirectType.MibevelMagazine -> ModuleName.MAGAZINE
            RedirectType.Settings -> ModuleName.SETTINGS
            RedirectType.Messages -> ModuleName.USER_MESSAGES
            RedirectType.Favorites -> ModuleName.FAVORITES
            RedirectType.CustomPage -> ModuleName.CUSTOM_PAGE
            RedirectType.BugReport -> ModuleName.REPORT_BUG
            RedirectType.Logoff,
            RedirectType.LoginWithBackButton -> ModuleName.LOGIN
            RedirectType.OrderList -> ModuleName.ORDER_LIST
            RedirectType.Ratings -> ModuleName.USER_RATINGS
            RedirectType.ExternalUrl -> ModuleName.EXTERNAL_BROWSER
            RedirectType.TechnicalAssistance -> ModuleName.TECHNICAL_ASSISTANCE
            RedirectType.CRMCobasi,
            RedirectType.RewardProgram -> ModuleName.USER_POINTS_PROGRAM
            RedirectType.FrequentlyAskedQuestions -> ModuleName.FREQUENTLY_ASKED_QUESTIONS
            RedirectType.Incident -> ModuleName.INCIDENT
            RedirectType.SAC -> ModuleName.SAC
            RedirectType.EventAlbum -> ModuleName.ALBUM_EVENT
            RedirectType.PushList -> ModuleName.PUSH_LIST
            RedirectType.LookBook -> ModuleName.ALBUM_LOOK_BOOK
            RedirectType.AlbumBrowser -> ModuleName.ALBUM_BROWSER
            RedirectType.ZenDeskChat -> ModuleName.ZEN_DESK_CHAT
            RedirectType.ZenDeskSupport -> ModuleName.ZEN_DESK_SUPPORT
            RedirectType.QrCodeScanner -> ModuleName.QR_CODE_SCANNER
            RedirectType.Subscription -> ModuleName.SUBSCRIPTION
            RedirectType.Reminder -> ModuleName.REMINDERS
            RedirectType.LiveStream -> ModuleName.LIVE_STREAM
            RedirectType.InternalUrl -> ModuleName.INTERNAL_BROWSER
            RedirectType.PompeiaBlog -> ModuleName.POMPEIA_BLOG
            RedirectType.PompeiaCard -> ModuleName.POMPEIA_CARD
            RedirectType.AugmentedReality -> ModuleName.AUGMENTED_REALITY
            RedirectType.Club -> ModuleName.CLUB
            RedirectType.BrandsPage -> ModuleName.BRANDS_PAGE
            RedirectType.BrandsList -> ModuleName.BRANDS_LIST
            RedirectType.SplashScreen -> ModuleName.SPLASH_SCREEN
            RedirectType.EditClientPassword -> ModuleName.EDIT_CLIENT_PASSWORD
            RedirectType.EditClient -> ModuleName.EDIT_CLIENT
            RedirectType.Cashback -> ModuleName.CASHBACK
            RedirectType.PDFView -> ModuleName.PDF_VIEW

            else -> null
        } ?: return null

        // titled redirects count as menu clicks, except for search screens
        if (countClick) redirect.title?.let {
            // For example, a Cart redirect titled with any non-empty text reports "CART", while a
            // titled Category resolves to SEARCH_RESULT and reports nothing. A null or empty title
            // never reports.
            if (it.isNotEmpty() && module != ModuleName.SEARCH_RESULT && module != ModuleName.SEARCH) {
                ExternalApis.clickMenuItem(module.name)
            }
        }

        // The controller's answer is returned unchanged, so callers must handle a null interface.
        return RedirectController.getRedirect(module)
    }

    /**
     * Opens the store listing for this package through a market URI, falling back to an http store
     * page when no activity handles market links. An ActivityNotFoundException from the fallback
     * is not caught and reaches the caller. When it returns, the result is always true.
     */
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

        return true
    }

    /**
     * Always returns true once startActivity returns; a failure to start surfaces as an exception,
     * not false.
     */
    private fun startNotificationSettingsActivity(context: Context): Boolean {
        context.startActivity(createNotificationSettingsIntent(context))
        return true
    }

    /**
     * The package name is put under both the plain "app_package" key and
     * Settings.EXTRA_APP_PACKAGE, alongside the uid, so a settings screen reading either form
     * finds the app.
     */
    fun createNotificationSettingsIntent(context: Context): Intent {
        val intent = Intent()

        intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
        intent.putExtra("app_package", context.packageName)
        intent.putExtra("app_uid", context.applicationInfo.uid)
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)

        return intent
    }
}
