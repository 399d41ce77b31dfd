/*
 * Shows the delivery options of one freight group and tracks which option is selected.
 * setFreightGroup turns the group's freights into a list of option models and restores the group's
 * current selection in it. Selection calls then resolve options back to Freight objects and update
 * the view. A pick that differs from the group's selection is not applied here but sent to the
 * listener, which may later call setFreightGroup again. The selection methods depend on state from
 * setFreightGroup: they return early without a group, or fail in requireNotNull(group).
 */
package br.com.mibevel.checkout.presentation.address.freight

import br.com.mibevel.cart.manager.CartRepository
import br.com.mibevel.checkout.model.FreightOptionViewModel
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.externalapis.models.ProductItem
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.DeliveryWindow
import br.com.mibevel.provider.model.Freight
import br.com.mibevel.provider.model.FreightByGroup
import br.com.mibevel.provider.model.FreightBySellerV2
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.formatter.FreightFormatter

class CheckoutAddressSelectFreightPresenter(private val view: CheckoutAddressSelectFreightContract.View) : CheckoutAddressSelectFreightContract.Presenter {

    private var group: FreightByGroup? = null
    private var listener: CheckoutAddressSelectFreightContract.Listener? = null
    /**
     * The option last passed to setSelectedFreight. Its row is found with indexOf in freights,
     * which gives -1 if the option is not in that list.
     */
    private var selectedFreight: FreightOptionViewModel? = null

    /**
     * Rebuilt on each setFreightGroup; these positions are the ones sent to view.setFreightList,
     * and the single withdraw entry, if present, is always last.
     */
    private val freights: MutableList<FreightOptionViewModel> = mutableListOf()

    override fun setFreightGroup(group: FreightByGroup) {
        this.group = group

        if (group is FreightBySellerV2) {
            view.setFreightTitle(if (StoreConfig.getBoolean(ConfigurationEnum.hideSellerNameInCheckoutFreightSellerOptionsContainer))
                ""
            else
                group.sellerName ?: "")
        } else {
            view.setFreightTitle(null)
        }

        freights.clear()
        var selectedIndex = -1 // SelectedIndex that will be related to filtered list
        var freightWithPickup: Freight? = null

        // Without a cart this returns after the title is set, so the list, selection and products
        // shown by the view are left as they were.
        val cart = CartRepository.getInstance().cart ?: return

        group.available.forEach {
            val isSelected = it.id == group.selected?.id
            // Each home-delivery freight (type 0 with no pickup point) becomes its own entry. Only
            // the selected one has its chosen delivery window priced in.
            if (it.type == 0 && it.pickupPointId.isNullOrEmpty()) {
                freights.add(
                    FreightOptionViewModel(
                        id = it.id,
                        description = it.description,
                        price = FreightFormatter.getAvailablePrice(
                            freight = it,
                            selectedDeliveryWindows = if (isSelected) {
                                group.selected?.selectedDeliveryWindows
                            } else {
                                null
                            }
                        ),
                        deliveryTime = FreightFormatter.getFreightDeliveryTimes(freight = it),
                        isWithdraw = false,
                        hasDeliveryWindow = hasDeliveryWindow(it)
                    )
                )

                if (isSelected) {
                    //Set this freight if in case prop index detect
                    selectedIndex = freights.size - 1
                }
            } else if (it.type == 2 || !(it.pickupPointId.isNullOrEmpty())) {
                if (freightWithPickup == null) {
                    freightWithPickup = it
                }

                if (isSelected) {
                    //Set this freight if in case prop index detect
                    selectedIndex = -2
                }
            }
        }

        freightWithPickup?.let { freight ->
            val isPickupSelected = selectedIndex == -2
            // Example: two home entries plus a selected pickup give selectedIndex 2, the position
            // the withdraw entry takes on the next line.
            if (isPickupSelected) {
                //Get the selected pickup point
                selectedIndex = freights.size
            }
            freights.add(
                FreightOptionViewModel(
                    id = null,
                    description = "",
                    price = FreightFormatter.getAvailablePrice(
                        freight = freight,
                        selectedDeliveryWindows = if (isPickupSelected) {
                            group.selected?.selectedDeliveryWindows
                        } else {
                            null
                        }
                    ),
                    deliveryTime = FreightFormatter.getFreightDeliveryTimes(freight = freight),
                    isWithdraw = true,
                    hasDeliveryWindow = hasDeliveryWindow(freight)
                )
            )
        }

        //Set the selected freight and the subgroup
        setSelectedFreight(if (selectedIndex == -1) null else freights[selectedIndex])
        view.setSubFreightGroup(group = group.subgroup)

        //Show product if is subgroup or not seller freight group
        if (group is FreightBySellerV2 && group.subgroup == null) {
            view.hideProducts()
        } else {
            view.showProducts(freight = group)
        }

        //Send the calculated freight to the external apis
        group.selected?.let {
            // Runs each time a group is set, sending the group's selection with the id and name of
            // every cart item.
            ExternalApis.sendCalculateFreight(it.description, it.id, it.price, cart.items.map { item -> ProductItem(item.id, item.name) })
        }
    }

    override fun setListener(listener: CheckoutAddressSelectFreightContract.Listener) {
        this.listener = listener
    }

    override fun selectFreight(freight: FreightOptionViewModel) {
        // The withdraw entry has a null id, so it is selected locally without going through the
        // listener.
        if (freight.isWithdraw) { //If the freight for pickup point is selected
            setSelectedFreight(freight = freight)
            return
        }

        val group = group ?: return
        // Choosing the freight that is already selected only refreshes the view.
        if (group.selected?.id == freight.id) {
            setSelectedFreight(freight)
            return
        }

        // Any other choice does not touch the view here. The listener gets the matching available
        // freight, and an id not found in the group is ignored.
        val selectedTruckFreight = group.available.find { it.id == freight.id } ?: return
        listener?.onSelectFreight(
            group = group,
            freight = selectedTruckFreight
        )
    }

    override fun selectDeliveryWindow(window: DeliveryWindow) {
        // The window is set on the result of deepclone(), not on group.selected. Without a
        // selected freight nothing happens.
        val selectedFreight = group?.selected?.deepclone() ?: return
        selectedFreight.selectedDeliveryWindows = window
        if (selectedFreight.selectedDeliveryWindows == null) {
            return
        }

        listener?.onSelectFreight(requireNotNull(group), selectedFreight)
    }

    override fun hasSelectedFreight(): Boolean = selectedFreight != null

    /**
     * True when the selected option resolves to a Freight of the group through
     * getFreightForViewModel, with the same branch order used there.
     */
    override fun hasSelectedWithdraw(): Boolean = getFreightForViewModel(selectedFreight) != null

    private fun setSelectedFreight(freight: FreightOptionViewModel?) {
        this.selectedFreight = freight

        if (freight == null) {
            // -1 tells the view that no row is selected.
            view.setFreightList(freights, -1)
        } else {
            view.setFreightList(freights, freights.indexOf(freight))
        }

        // For the withdraw entry this is the group's selection only when that selection is a
        // pickup freight, otherwise it is usually null. A null freight hides the delivery window
        // below.
        val pickupPoint = getFreightForViewModel(freight)

        when {
            freight?.isWithdraw == true -> { //Is Freight Pickup
                view.showSelectedWithdraw(requireNotNull(group), pickupPoint)
                view.showResponsibleForDelivery()
            }
            else -> {
                view.hideWithdrawOption()
                view.hideResponsibleForDelivery()
                fillProducts()
            }
        }

        // Show available windows, if the selected freight has the availables windows
        fillDeliveryWindow(pickupPoint)
    }

    private fun fillDeliveryWindow(freight: Freight?) {
        if (freight == null || !hasDeliveryWindow(freight)) {
            view.hideDeliveryWindow()
        } else {
            view.showDeliveryWindow(freight)
        }
    }

    private fun fillProducts() {
        this.group?.let {
            if (it is FreightBySellerV2 && it.subgroup == null) {
                view.hideProducts()
            } else {
                view.showProducts(freight = requireNotNull(group))
            }
        }
    }

    /**
     * True only for a non-null, non-empty availableDeliveryWindows list.
     */
    private fun hasDeliveryWindow(freight: Freight) = freight.availableDeliveryWindows?.isNotEmpty() == true

    //Check if we need return available or selected
    private fun getFreightForViewModel(freight: FreightOptionViewModel?): Freight? = when {
        // Branches are checked in order. A withdraw entry resolves to a type 2 selection. Next,
        // any selection with a pickup point id is returned, whatever option was passed. Then an id
        // match returns the selection, which keeps its chosen delivery window. Otherwise the
        // result is the available freight with the same id, or null.
        freight == null -> null
        freight.isWithdraw && this@CheckoutAddressSelectFreightPresenter.group?.selected?.type == 2 ->
            this@CheckoutAddressSelectFreightPresenter.group?.selected
        !this@CheckoutAddressSelectFreightPresenter.group?.selected?.pickupPointId.isNullOrEmpty() ->
            this@CheckoutAddressSelectFreightPresenter.group?.selected
        this@CheckoutAddressSelectFreightPresenter.group?.selected?.id == freight.id ->
            this@CheckoutAddressSelectFreightPresenter.group?.selected
        else -> this@CheckoutAddressSelectFreightPresenter.group?.available?.find { it.id == freight.id }
    }

}
