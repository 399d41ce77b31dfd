/*
 * Runs the pickup-store selection screen, where the user narrows state, then city, then store
 * through three chained spinners. The presenter fills each spinner through setStateList,
 * setCityList and setStoreList, and each spinner's selection listener asks the presenter for the
 * next level. Choosing a store shows its name, address, instructions and a map pin. The finish
 * button checks all three choices and sends the seller read from the intent, with the chosen
 * store's freight, to the presenter. The presenter then calls selectFreightSuccess to return
 * RESULT_OK.
 */
package br.com.mibevel.checkout.pickuppoint.presentation.selectstore

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.Spinner
import android.widget.TextView
import br.com.mibevel.checkout.pickuppoint.R
import br.com.mibevel.provider.model.FreightBySeller
import br.com.mibevel.provider.model.StoreLocation
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.dialog.MibevelDialog
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.widget.MibevelButton
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.gson.Gson

open class PickUpPointSelectStoreActivity : MibevelBaseActivity(), PickUpPointSelectStoreContract.View {

    companion object {
        const val KEY_FREIGHT = "Freight"
        /**
         * Intent extra holding a FreightBySeller as a JSON string, parsed with Gson in onCreate.
         */
        const val KEY_MULTIPLE_SELLERS = "MultipleSellers"
    }

    /**
     * Built at construction with this activity as its view. Because it is a protected var, a
     * subclass can swap it, but only before onCreate, since presenter.init runs there.
     */
    protected var presenter: PickUpPointSelectStoreContract.Presenter = PickUpPointSelectStorePresenter(this)

    protected val finishButton: MibevelButton by lazy { findViewById<MibevelButton>(R.id.withdraw_in_store_finish)!! }

    private val spinnerStates: Spinner by lazy { findViewById<Spinner>(R.id.withdraw_in_store_states) }
    private val spinnerCities: Spinner by lazy { findViewById<Spinner>(R.id.withdraw_in_store_city) }
    private val spinnerStores: Spinner by lazy { findViewById<Spinner>(R.id.withdraw_in_store_local) }

    private val storeContainer: View by lazy { findViewById<View>(R.id.withdraw_in_store_store_information_area) }
    private val storeName: TextView  by lazy { findViewById<TextView>(R.id.withdraw_in_store_store_name) }
    private val storeAddress: TextView  by lazy { findViewById<TextView>(R.id.withdraw_in_store_store_address) }
    private val storeDescription: TextView  by lazy { findViewById<TextView>(R.id.withdraw_in_store_store_description) }

    private val storeMapContainer: View by lazy { findViewById<View>(R.id.withdraw_in_store_store_map_area) }
    private val storeMapLoading: View by lazy { findViewById<View>(R.id.withdraw_in_store_store_map_loading) }

    /**
     * These lists hold the spinner entries without the prompt, so spinner position p maps to index
     * p - 1.
     */
    private var states: List<String> = emptyList()
    private var cities: List<String> = emptyList()
    private var stores: List<StoreLocation> = emptyList()

    private var storeMap: GoogleMap? = null
    /**
     * Pin of the store shown last. It is removed before a new one is added, so the map shows one
     * pin at most.
     */
    private var lastMaker: Marker? = null

    /**
     * Stays null when the intent lacks KEY_MULTIPLE_SELLERS, and then onClickFinish sends nothing.
     */
    private var seller: FreightBySeller? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Init
        setContentView(R.layout.activity_withdraw_in_store_select_store)
        setTitle(R.string.title_activity_withdraw_in_store)
        setDisplayHomeAsUpEnabled(true)

        // Seller
        if (intent.hasExtra(KEY_MULTIPLE_SELLERS)) {
            seller = Gson().fromJson<FreightBySeller>(intent.getStringExtra(KEY_MULTIPLE_SELLERS), FreightBySeller::class.java)
        }

        finishButton.setOnClickListener {
            onClickFinish()
        }

        // Each spinner starts with only its prompt entry, so every index check below is safe
        // before the presenter delivers any data.
        setStateList(emptyList())
        setCityList(emptyList())
        setStoreList(emptyList())

        spinnerStates.onItemSelectedListener = object : WithdrawSelectedListener() {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Position 0 is the prompt. For example, position 2 selects states[1]. Picking the
                // prompt clears the cities, which leaves the city spinner on its own prompt.
                if (position > 0 && position <= states.size)
                    presenter.selectState(states[position - 1])
                else {
                    setCityList(emptyList())
                }
            }
        }

        spinnerCities.onItemSelectedListener = object : WithdrawSelectedListener() {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (position > 0 && position <= cities.size)
                    presenter.selectCity(cities[position - 1])
                else {
                    setStoreList(emptyList())
                }
            }
        }

        spinnerStores.onItemSelectedListener = object : WithdrawSelectedListener() {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (position > 0 && position <= stores.size)
                    // Store details are shown locally, without a presenter call, because the full
                    // StoreLocation is already held in stores.
                    showStoreDetail(stores[position - 1])
                else {
                    dismissStoreDetail()
                }
            }
        }

        (supportFragmentManager.findFragmentById(R.id.withdraw_in_store_store_map) as SupportMapFragment?)?.getMapAsync {
            // The map arrives asynchronously. Until then storeMap is null and showStoreDetail
            // hides the map area.
            storeMap = it
            storeMapLoading.gone()
        }

        // Data
        presenter.init(seller)
    }

    override fun setStateList(states: List<String>) {
        this.states = states
        // The adapter list is the prompt followed by the states, for example [prompt, "SP", "RJ"].
        spinnerStates.setAdapter(PickUpPointSelectStoreAdapter(this, mutableListOf(getString(R.string.label_select_state)).apply {
            addAll(states)
        }))
        // A single option is selected at position 1 automatically, which fires the listener and
        // moves the chain on to the next level.
        if (states.size == 1) {
            spinnerStates.setSelection(1)
        }
    }

    override fun setCityList(cities: List<String>) {
        this.cities = cities
        spinnerCities.setAdapter(PickUpPointSelectStoreAdapter(this, mutableListOf(getString(R.string.label_select_city)).apply {
            addAll(cities)
        }))
        if (cities.size == 1) {
            spinnerCities.setSelection(1)
        }
    }

    override fun setStoreList(stores: List<StoreLocation>) {
        this.stores = stores
        // The spinner shows only store names, while stores keeps the full objects used for freight
        // and details.
        spinnerStores.setAdapter(PickUpPointSelectStoreAdapter(this, mutableListOf(getString(R.string.label_select_store)).apply {
            addAll(stores.map {
                it.name
            })
        }))
        if (stores.size == 1) {
            spinnerStores.setSelection(1)
        }
    }

    override fun selectFreightSuccess() {
        // Tells the calling screen the freight was chosen before closing.
        setResult(Activity.RESULT_OK)
        finish()
    }

    //region Utils

    protected open fun onClickFinish() {
        // A local copy of seller lets the null check smart-cast it. areFieldsValid guarantees a
        // store position of at least 1, so the index p - 1 points at the chosen store.
        val seller = seller
        if (areFieldsValid() && seller != null) {
            presenter.selectFreight(seller, stores[spinnerStores.selectedItemPosition - 1].freight)
        }
    }

    /**
     * The checks run in order (state, city, store), and a dialog is shown only for the first level
     * still on its prompt. The prompt text itself is the message.
     */
    private fun areFieldsValid() = when {
        spinnerStates.selectedItemPosition == 0 -> {
            showUnselectedStoreDialog(getString(R.string.label_select_state))
            false
        }
        spinnerCities.selectedItemPosition == 0 -> {
            showUnselectedStoreDialog(getString(R.string.label_select_city))
            false
        }
        spinnerStores.selectedItemPosition == 0 -> {
            showUnselectedStoreDialog(getString(R.string.label_select_store))
            false
        }
        else -> true
    }

    private fun showUnselectedStoreDialog(message: CharSequence) {
        MibevelDialog(this, MibevelDialog.Type.ERROR).apply {
            setTitle(R.string.title_oops)
            setDescription(message)
            show()
        }
    }

    /**
     * The map appears only when it is ready and both coordinates are non-zero. A null or 0.0
     * coordinate hides the map area.
     */
    private fun showStoreDetail(store: StoreLocation) {
        // Container
        storeContainer.visible()

        // Map
        storeMap?.let { map ->
            if ((store.latitude ?: 0.0) != 0.0 && (store.longitude ?: 0.0) != 0.0) {
                // The previous pin is removed first so that pins never pile up across selections.
                lastMaker?.remove()
                storeMapContainer.visible()
                val location = LatLng(store.latitude.toDouble(), store.longitude.toDouble())
                // The camera jumps to the store without animation and keeps the current zoom.
                map.moveCamera(CameraUpdateFactory.newLatLng(location))

                val markerOption = MarkerOptions().apply {
                    position(location)
                    icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_mapa))
                }

                lastMaker = map.addMarker(markerOption)

            } else storeMapContainer.gone()
        } ?: storeMapContainer.gone()

        // Title
        storeName.text = store.name

        // Address
        if (store.address.isNullOrEmpty()) {
            // store.address is preferred. addressInfo.stringAddress is the fallback, and the field
            // is hidden when neither is present.
            if (store.addressInfo != null) {
                storeAddress.visible()
                storeAddress.text = store.addressInfo.stringAddress
            } else storeAddress.gone()
        } else {
            storeAddress.visible()
            storeAddress.text = store.address
        }

        // Description
        if (store.instructions.isNullOrEmpty()) {
            // The description is hidden when there are no instructions.
            storeDescription.gone()
        } else {
            storeDescription.visible()
            storeDescription.text = store.instructions
        }
    }

    private fun dismissStoreDetail() {
        storeContainer.gone()
    }

    //endregion

    private abstract class WithdrawSelectedListener : AdapterView.OnItemSelectedListener {
        /**
         * The empty onNothingSelected lets each spinner listener above override only
         * onItemSelected.
         */
        override fun onNothingSelected(parent: AdapterView<*>?) {}
    }
}
