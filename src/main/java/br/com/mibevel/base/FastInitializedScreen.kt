/*
 * An invisible launcher activity: on creation it applies the saved locale, sends the user to the
 * right first screen through openApp, then finishes itself. openApp loads favorites and picks one
 * route in order: the seller list by postal code, seller white-label selection or home, the
 * telesales flow, the sales channel, or home plus an optional store screen. The helpers return
 * true once they have started a screen, which stops openApp from trying the next route. After
 * routing, an optional URI extra is opened as a view intent.
 */
package br.com.mibevel.base

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils

import androidx.appcompat.app.AppCompatActivity

import br.com.mibevel.checkout.presentation.sellerWhiteLabel.choose.selleByPostalCode.SellerWhiteLabelByPostalCodeActivity
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.choose.sellerWhiteLabel.SellerWhiteLabelActivity
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.manager.SellerWhiteLabelManager
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.manager.SellerWhiteLabelRepository
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.favorite.FavoriteManager
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.TeleSalesCredentials
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.saleschannel.controller.SalesChannelController
import br.com.mibevel.service.singleton.MibevelConfig
import br.com.mibevel.service.singleton.MibevelServiceConfig
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.base.ClientUtils
import br.com.mibevel.utils.ui.helper.LocaleHelper

import com.google.gson.Gson

class FastInitializedScreen : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LocaleHelper.setLocale(this)
        openApp(this, intent)
        // Finishing after openApp takes this trampoline off the back stack, so Back never returns
        // to a blank screen.
        finish()
    }

    companion object {
        const val EXTRA_OPEN_STORE_LOCATION_ID = "ExtraOpenStoreLocationId"
        const val EXTRA_OPEN_URI = "ExtraOpenUri"

        @JvmStatic
        fun openApp(context: Context, intent: Intent?) {
            FavoriteManager.load(context)
            if (SellerWhiteLabelRepository.hasSellerPostalCode() && !ClientUtils.hasPostalCode()) {
                // Se tiver o seller cadastrado com cep somente, redireciona para a lista de sellers da região.
                context.startActivity(Intent(context, SellerWhiteLabelByPostalCodeActivity::class.java))
                // Returning here, and in the unchecked white-label case below, skips the
                // EXTRA_OPEN_URI handling at the end.
                return
            } else if (SellerWhiteLabelManager.getInstance().hasSellerWhiteLabel()) {

                if (!SellerWhiteLabelManager.getInstance().isCheckSellerWhiteLabel()) {
                    context.startActivity(Intent(context, SellerWhiteLabelActivity::class.java))
                    return
                }
                // Only when the white-label seller is already checked does the flow reach home and
                // then fall through to the URI step.
                RedirectController.redirect(context, ModuleName.HOME, intent)

            } else if (!openTelesales(context, intent) && !openSalesChannel(context, intent)) {
                // This runs only when the telesales flag is off and there is no sales channel.
                // openTelesales is tried first, and the && short-circuit skips openSalesChannel
                // whenever telesales handled the start.
                RedirectController.redirect(context, ModuleName.HOME, intent)
                // The store screen opens on top of home, and its Boolean result is not used.
                openStoreLocation(context, intent)
            }
            intent?.getStringExtra(EXTRA_OPEN_URI)?.let { uri ->
                if (uri.isNotEmpty()) {
                    // This local intent shadows the incoming parameter from here to the end of the
                    // block.
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                    // Android requires NEW_TASK when an activity is started from a non-Activity
                    // context, and openApp accepts any Context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // Any exception here is swallowed, so a URI with no handling app does not
                    // break startup.
                    try {
                        context.startActivity(intent)
                    } catch (ignored: Exception) {
                    }
                }
            }
        }

        /**
         * Returns true whenever the telesales login flag is on, whichever screen it then starts.
         */
        private fun openTelesales(context: Context, intent: Intent?): Boolean {
            if (StoreConfig.getBoolean(ConfigurationEnum.shouldShowTeleSalesLogin)) {
                val preferences = MibevelConfig.getInstance().getSharedPreferences(context)
                // A missing key gives the empty default, which leads straight to TeleSalesLogin.
                val credentialsData = preferences.getString(TeleSalesCredentials.KEY_TELESALES_CREDENTIALS, "")
                if (!TextUtils.isEmpty(credentialsData)) {
                    val credentials = Gson().fromJson(credentialsData, TeleSalesCredentials::class.java)
                    // Credentials are published globally before the completeness check, so partial
                    // credentials are stored as well.
                    MibevelServiceConfig.teleSalesCredentials = credentials
                    if (!TextUtils.isEmpty(credentials.utm) && !TextUtils.isEmpty(credentials.email)
                            && !TextUtils.isEmpty(credentials.password)) {
                        RedirectController.redirect(context, ModuleName.HOME, intent)
                    } else {
                        // Example: utm "", email "a", password "b" opens TeleSalesSellerSelect.
                        // Any other incomplete combination, such as an empty password, opens
                        // TeleSalesLogin.
                        if(TextUtils.isEmpty(credentials.utm) && !TextUtils.isEmpty(credentials.email)
                                && !TextUtils.isEmpty(credentials.password))
                            context.startActivity(Intent(context, TeleSalesSellerSelect::class.java))
                        else
                            context.startActivity(Intent(context, TeleSalesLogin::class.java))

                    }

                } else {
                    context.startActivity(Intent(context, TeleSalesLogin::class.java))
                }
                return true
            }
            return false
        }

        private fun openSalesChannel(context: Context, intent: Intent?): Boolean {
            if (SalesChannelController.hasSalesChannel()) {
                // A null intent is replaced by an empty Intent, so the controller always receives
                // a non-null one.
                SalesChannelController.openSalesChannel(context, intent ?: Intent())
                return true
            }
            return false
        }

        private fun openStoreLocation(context: Context, intent: Intent?): Boolean {
            if(intent != null && intent.hasExtra(EXTRA_OPEN_STORE_LOCATION_ID)) {
                // getIntExtra also returns the -1 default when the extra holds a non-Int value, so
                // that case is treated as absent.
                val storeKeyId = intent.getIntExtra(EXTRA_OPEN_STORE_LOCATION_ID, -1)

                if(storeKeyId == -1) {
                    return false
                }

                val storeIntent = Intent(context, StoresActivity::class.java)
                // The store id is passed on under a different key, "StoreKeyId", which the store
                // screen reads.
                storeIntent.putExtra("StoreKeyId", storeKeyId)
                context.startActivity(storeIntent)
                return true
            }
            return false
        }
    }


}
