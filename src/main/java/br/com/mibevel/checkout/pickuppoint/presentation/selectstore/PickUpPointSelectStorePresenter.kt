/*
 * Drives a drill-down for picking a store. init loads the stores once and keeps those the seller
 * can use, selectState narrows them to cities, selectCity narrows them to stores, and
 * selectFreight writes the chosen freight to the cart. The filtered list and the chosen state stay
 * in the presenter between calls, so selectCity matches against whatever state selectState last
 * set.
 */
package br.com.mibevel.checkout.pickuppoint.presentation.selectstore

import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.cartpresenter.CartCallback
import br.com.mibevel.cartpresenter.CartService
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.Freight
import br.com.mibevel.provider.model.FreightBySeller
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.MultiFreightRequest
import br.com.mibevel.provider.model.State
import br.com.mibevel.provider.model.StoreLocation

/**
 * The pick-up points of the backend (/cart/getstores) where the seller's items can be picked up
 * (a store whose freight is one of the seller's), by state and city; the chosen store's freight
 * goes to the cart.
 */
class PickUpPointSelectStorePresenter(private val view: PickUpPointSelectStoreContract.View) : PickUpPointSelectStoreContract.Presenter {

    /**
     * This list is empty until init's request succeeds, so any selection made before then finds
     * nothing.
     */
    private var stores: List<StoreLocation> = emptyList()
    private var state: String? = null

    override fun init(seller: FreightBySeller?) {
        // A null seller or a null available list gives no ids, and then every store is filtered
        // out.
        val freights = seller?.available.orEmpty().map { it.id }
        view.showLoadingDialog(null)
        CartService.getInstance().getStores(State(), object : CartCallback.StoreLocationsReturn {
            override fun returnSuccess(result: List<StoreLocation>) {
                // The loading dialog is closed on both outcomes before the view is updated.
                view.dismissLoadingDialog()
                stores = result.filter { freights.contains(it.freight?.id) }
                // Each state is listed once, in alphabetical order, so stores in SP, RJ and SP
                // give [RJ, SP]. Stores without an address or state are left out of this list but
                // stay in stores.
                view.setStateList(stores.mapNotNull { it.addressInfo?.state }.distinct().sorted())
            }

            override fun returnError(error: MibevelError) {
                view.dismissLoadingDialog()
                view.showError(error)
            }
        })
    }

    override fun selectState(state: String) {
        this.state = state
        // Cities come only from stores in this state, deduplicated and sorted the same way as the
        // states.
        view.setCityList(stores.filter { it.addressInfo?.state == state }.mapNotNull { it.addressInfo?.city }.distinct().sorted())
    }

    override fun selectCity(city: String) {
        view.setStoreList(stores.filter { it.addressInfo?.state == state && it.addressInfo?.city == city })
    }

    override fun selectFreight(seller: FreightBySeller, freight: Freight) {
        view.showLoadingDialog(null)
        // Only the chosen freight's id is sent, together with the cart id held by CartRepository.
        CartService.getInstance().addMultiFreight(MultiFreightRequest(CartRepository.getInstance().cartId, listOf(freight.id)), object : CartCallback.CartReturn {
            override fun returnSuccess(result: Cart) {
                view.dismissLoadingDialog()
                // The stored cart is replaced before the view is told, so whatever the view does
                // next reads the updated cart.
                CartRepository.getInstance().saveCart(result)
                view.selectFreightSuccess()
            }

            override fun returnError(error: MibevelError) {
                view.dismissLoadingDialog()
                view.showError(error)
            }
        })
    }
}
