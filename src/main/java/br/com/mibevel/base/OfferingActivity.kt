/*
 * Lets the user choose an offering for a single cart item and writes that choice to the cart. The
 * item arrives as JSON in the OFFERINGS extra and is shown through OfferingAdapter in a horizontal
 * list. An optional extra preselects the highest-priced offering. On save, choosing "none" removes
 * the item's first bundle. Any other choice first removes a different offering that is already
 * selected, then adds the new one. The final remove or add goes through cartReturn, which stores
 * the cart and closes the screen with RESULT_OK.
 */
package br.com.mibevel.base

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.mibevel.base.adapter.OfferingAdapter
import br.com.mibevel.base.utils.MibevelErrorMessage
import br.com.mibevel.base.utils.ToolbarActivityHelper
import br.com.mibevel.cart.manager.CartManager
import br.com.mibevel.cartpresenter.CartCallback
import br.com.mibevel.cartpresenter.CartService
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.CartItem
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Offering
import br.com.mibevel.utils.ui.widget.MibevelButton
import com.google.gson.Gson

class OfferingActivity: ToolbarActivityHelper() {

    companion object {
        private val LOG_TAG = "OfferingActivity"
        /**
         * Intent key for the CartItem JSON, which onCreate parses with Gson.
         */
        var OFFERINGS: String = "offerings"
        val SUGGEST_HIGH_PRICE_EXTRA = "SuggestHighPriceExtra"
    }

    private var adapter: OfferingAdapter? = null
    private var cartItem: CartItem? = null

    /**
     * Callback for the last request of a save. On success it stores the cart, consumes cart
     * messages and finishes with RESULT_OK. On error it keeps the screen open and shows a toast.
     */
    internal val cartReturn: CartCallback.CartReturn = object : CartCallback.CartReturn {

      override fun returnSuccess(result: Cart) {
        dismissLoadingDialog()

        CartManager.saveCart(result)

        consumeCartMessages()

        setResult(Activity.RESULT_OK)
        finish()
      }

      override fun returnError(error: MibevelError) {
        dismissLoadingDialog()

        Toast.makeText(this@OfferingActivity, MibevelErrorMessage.getMessage(this@OfferingActivity, error), Toast.LENGTH_SHORT).show()
      }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_offering)

        setDisplayHomeAsUpEnabled(true)
        title = context.getString(R.string.label_offering)

        val recyclerView = findViewById<RecyclerView>(R.id.oferring_recycler)
        // A span count of 1 with horizontal orientation lays the items out as a single scrolling
        // row.
        recyclerView.layoutManager = GridLayoutManager(context, 1, RecyclerView.HORIZONTAL, false)

        findViewById<MibevelButton>(R.id.save_offering_button).setOnClickListener { saveOfferingClick() }

        val gson = Gson()
        if (intent != null) {
          // The parsed item and the adapter built from it are used with !! later, so both must be
          // set here before any save.
          cartItem = gson.fromJson(intent.getStringExtra(OFFERINGS), CartItem::class.java)
          adapter = OfferingAdapter(context, cartItem!!)

          recyclerView.adapter = adapter
        }

      if (intent?.getBooleanExtra(SUGGEST_HIGH_PRICE_EXTRA, false) == true) {
        // selectHighestPrice returns the chosen row or NO_POSITION, and the list scrolls only for
        // a real position.
        val highestPricePosition = adapter!!.selectHighestPrice()

        if (highestPricePosition != RecyclerView.NO_POSITION) {
          recyclerView.scrollToPosition(highestPricePosition)
        }
      }
    }

    override fun onResume() {
      super.onResume()

      // Initialized on every resume and disposed on every pause, so ExternalApis is active only
      // while the screen is visible.
      ExternalApis.initialize(this)
      ExternalApis.sendScreen(this, getString(R.string.screen_name_offering))
    }

    override fun onPause() {
      super.onPause()

      ExternalApis.dispose(this)
    }

    private fun saveOfferingClick() {
        val selectedOffering = adapter!!.selectedOffering

        // Case-insensitive, so "NONE" and "None" also count as no offering.
        if (selectedOffering.offeringId.equals("none", ignoreCase = true)) {
          // With no bundles there is nothing to remove, so the screen closes without setting a
          // result.
          if (cartItem!!.bundles == null) {
            finish()
            return
          }

          if (cartItem!!.bundles!!.isEmpty()) {
            finish()
            return

          } else {
            // Only the first bundle is removed, identified by its skuId within the current cart.
            val bundle = cartItem!!.bundles!![0]

            val offering = Offering()
            offering.cartId = CartManager.getCartId()
            offering.offeringId = bundle.skuId

            CartService.getInstance().removeOffering(offering, cartReturn)
          }
        } else {
          // Find if already have a selected element that its not the current selected
          val oldOffering = cartItem?.offerings?.firstOrNull { offering ->
            return@firstOrNull offering.isSelected && offering.offeringId != selectedOffering.offeringId
          }

          if (oldOffering != null) {
            // The old offering's removal uses its own callback. It saves the returned cart and
            // reloads cartItem from it by id, then reruns saveOfferingClick. The reloaded item no
            // longer has the old selection, so the rerun goes on to add the new offering.
            CartService.getInstance().removeOffering(oldOffering, object : CartCallback.CartReturn {
              override fun returnSuccess(result: Cart) {
                CartManager.saveCart(result)

                cartItem = result.items?.firstOrNull { otherItem ->
                  return@firstOrNull otherItem?.id == cartItem?.id
                }

                // call recursively this method, this way the value of 'oldOffering' will be updated
                saveOfferingClick()
              }

              override fun returnError(error: MibevelError) {
                cartReturn.returnError(error)
              }

            })

            // The loading dialog covers the removal request, and the early return skips the add
            // until the removal callback reruns this method.
            showLoadingDialog()
            return
          }

          ExternalApis.sendInsertExtendedWarranty(selectedOffering.name)

          // An offering without a cart id gets the current cart's id before it is added.
          if (TextUtils.isEmpty(selectedOffering.cartId)) {
            selectedOffering.cartId = CartManager.getCartId()
          }

            CartService.getInstance().addOffering(selectedOffering, cartReturn)
        }

        // Covers the request started in either branch. cartReturn dismisses it when the request
        // succeeds or fails.
        showLoadingDialog()
    }
}
