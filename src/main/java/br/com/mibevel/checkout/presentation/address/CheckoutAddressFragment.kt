/*
 * Builds the address step from the cart in CartRepository: a radio button for each available
 * address and, once an address is set, one freight panel for each group from FreightBySellerV2.
 * Picking an address or a freight shows the loading dialog and calls CartService with the shared
 * cartReturn. On success, cartReturn saves the new cart, refreshes the step state and redraws
 * everything through showCart. Coming back from the pick-up point screen with RESULT_OK redraws
 * from the stored cart without a new request, because that screen's presenter has already saved
 * its result.
 */
package br.com.mibevel.checkout.presentation.address

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast
import br.com.mibevel.base.R
import br.com.mibevel.base.ResumeProductsActivity
import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.cartpresenter.CartCallback
import br.com.mibevel.cartpresenter.CartService
import br.com.mibevel.checkout.presentation.address.freight.CheckoutAddressSelectFreightContract
import br.com.mibevel.checkout.presentation.address.freight.CheckoutAddressSelectFreightView
import br.com.mibevel.checkout.presentation.base.CheckoutBaseFragment
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.ClientAddress
import br.com.mibevel.provider.model.Freight
import br.com.mibevel.provider.model.FreightByGroup
import br.com.mibevel.provider.model.FreightBySellerV2
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.MultiFreightRequest
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible
import com.google.gson.Gson

/**
 * The address step: the client's addresses (the cart's), the chosen one sent to the cart
 * (/cart/address/add), then each seller's freight options; a choice goes to the cart
 * (/cart/multfreight/add, or /cart/freight/add with a delivery window).
 */
class CheckoutAddressFragment : CheckoutBaseFragment(), CheckoutAddressSelectFreightContract.Listener {

    private lateinit var addresses: RadioGroup
    private lateinit var empty: View
    private lateinit var freights: LinearLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val layout = inflater.inflate(R.layout.fragment_checkout_address, container, false)
        addresses = layout.findViewById(R.id.checkout_address_list)
        empty = layout.findViewById(R.id.checkout_address_empty)
        freights = layout.findViewById(R.id.checkout_address_freights)
        layout.findViewById<View>(R.id.checkout_address_next).setOnClickListener { onClickNext() }
        // The first draw uses the cart already stored; no request is made when the view is
        // created.
        showCart(CartRepository.getInstance().cart)
        return layout
    }

    private fun showCart(cart: Cart?) {
        // Without a cart or its shipping data, nothing is cleared or drawn.
        val shipping = cart?.shipping ?: return
        // Both containers are emptied before they are refilled, so redrawing after every cart
        // reply adds no duplicate rows.
        addresses.removeAllViews()
        val available = shipping.availableAddresses.orEmpty()
        if (available.isEmpty()) empty.visible() else empty.gone()
        available.forEach { address ->
            addresses.addView(RadioButton(context).apply {
                // Each button needs a distinct id for the RadioGroup to keep only one of them
                // checked.
                id = View.generateViewId()
                text = format(address)
                // The check follows the cart's selectedAddress id, so after each successful redraw
                // it matches the address the cart holds.
                isChecked = address.addressId == shipping.selectedAddress?.addressId
                setOnClickListener { selectAddress(address) }
            })
        }
        freights.removeAllViews()
        // Freight options appear only once an address is set on the cart.
        if (shipping.selectedAddress != null) {
            FreightBySellerV2.create(cart).forEach { group ->
                freights.addView(CheckoutAddressSelectFreightView(requireContext(), this).apply { setGroup(group) })
            }
        }
    }

    /**
     * A missing complement or neighbourhood becomes an empty string, and the postal code is
     * formatted through its own string resource before it is placed in the address.
     */
    private fun format(address: ClientAddress) = getString(R.string.format_address, address.street, address.number,
        address.complement ?: "", address.neighborhood ?: "", address.city, address.state, getString(R.string.format_postal, address.postalCode))

    private fun selectAddress(address: ClientAddress) {
        showLoadingDialog()
        CartService.getInstance().addAddress(address, cartReturn)
    }

    override fun onSelectFreight(group: FreightByGroup, freight: Freight) {
        showLoadingDialog()
        // A freight with a chosen delivery window is sent whole through addFreight. Otherwise only
        // its id goes through addMultiFreight, with the stored cart id.
        if (freight.selectedDeliveryWindows != null) {
            CartService.getInstance().addFreight(freight, cartReturn)
        } else {
            CartService.getInstance().addMultiFreight(MultiFreightRequest(CartRepository.getInstance().cartId, listOf(freight.id)), cartReturn)
        }
    }

    override fun onClickSeeProducts(group: FreightByGroup) {
        // The group's items go to ResumeProductsActivity as JSON text in an extra.
        startActivity(Intent(context, ResumeProductsActivity::class.java)
            .putExtra(ResumeProductsActivity.KEY_CART_ITEMS, Gson().toJson(group.items)))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only this request code with RESULT_OK triggers a redraw; any other result is ignored.
        if (requestCode == CheckoutAddressSelectFreightView.REQUEST_PICK_UP_POINT && resultCode == Activity.RESULT_OK) {
            showCart(CartRepository.getInstance().cart)
        }
    }

    private fun onClickNext() {
        val cart = CartRepository.getInstance().cart
        // The checkout host decides whether step 1 is complete for the stored cart. A missing cart
        // or an incomplete step shows a long toast and keeps the user on this step.
        if (cart != null && checkoutInterface.isStepComplete(1, cart)) {
            goToNextStep()
        } else {
            Toast.makeText(context, R.string.checkout_address_incomplete, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * The address and freight requests share this callback, so both close the dialog the same way
     * and both redraw from the cart that was returned.
     */
    private val cartReturn = object : CartCallback.CartReturn {
        override fun returnSuccess(result: Cart) {
            dismissLoadingDialog()
            // The cart is saved first, so updateCheckoutStep and showCart both see the same new
            // state.
            CartRepository.getInstance().saveCart(result)
            updateCheckoutStep()
            showCart(result)
        }

        override fun returnError(error: MibevelError) {
            dismissLoadingDialog()
            showError(error)
        }
    }
}
