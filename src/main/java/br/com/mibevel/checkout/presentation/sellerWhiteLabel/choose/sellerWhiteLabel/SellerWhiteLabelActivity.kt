/*
 * Loads the stores in onCreate and adds a tappable row for each. A tap passes the store to
 * SellerWhiteLabelManager.setHeaderSalesChannel with an empty postal code. A VALID answer restarts
 * HomeActivity in a fresh task; any other answer shows a toast with the backend's message. The
 * postal-code button hands off to SellerWhiteLabelByPostalCodeActivity.
 */
package br.com.mibevel.checkout.presentation.sellerWhiteLabel.choose.sellerWhiteLabel

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import br.com.mibevel.base.HomeActivity
import br.com.mibevel.base.R
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.choose.selleByPostalCode.SellerWhiteLabelByPostalCodeActivity
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.manager.SellerWhiteLabelManager
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.manager.SellerWhiteLabelRepository
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.model.ResponseMessageSwlModel
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.model.StoreSwlModel
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.utils.ui.MibevelBaseActivity

/**
 * Lists the white-label stores; the one the client picks is kept and the shop opens anew with it.
 * The postal-code search finds the stores that serve an address. Opened with CHOOSE_ANOTHER_STORE
 * (from a postal-code result) the screen can go back.
 */
class SellerWhiteLabelActivity : MibevelBaseActivity() {

    companion object {
        /** A RangePostalCodeSwlModel as JSON. */
        const val RANGE_POSTAL_CODE = "RANGE_POSTAL_CODE"
        /**
         * A boolean extra; when it is absent or false the up button stays off.
         */
        const val CHOOSE_ANOTHER_STORE = "CHOOSE_ANOTHER_STORE"
    }

    private val storeList by lazy { findViewById<LinearLayout>(R.id.seller_whitelabel_store_list) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_seller_whitelabel)
        setDisplayHomeAsUpEnabled(intent.getBooleanExtra(CHOOSE_ANOTHER_STORE, false))

        findViewById<View>(R.id.btn_seller_whitelabel_by_postal_code).setOnClickListener {
            startActivity(Intent(this, SellerWhiteLabelByPostalCodeActivity::class.java))
        }
        // Runs on every creation, including after a configuration change, because the rows live
        // only in the layout.
        loadStores()
    }

    private fun loadStores() {
        showLoadingDialog()
        SellerWhiteLabelRepository.getStores(object : ServiceObserver<Array<StoreSwlModel>>(Array<StoreSwlModel>::class.java) {
            override fun onSuccess(result: Array<StoreSwlModel>) {
                dismissLoadingDialog()
                // Rows are only appended, in the backend's order; an empty array leaves the list
                // empty with no message.
                result.forEach { addStore(it) }
            }

            override fun onError(error: MibevelError) {
                dismissLoadingDialog()
                showError(error)
            }
        })
    }

    private fun addStore(store: StoreSwlModel) {
        // Inflated against storeList without being attached, so the layout params suit the list
        // before addView.
        val row = LayoutInflater.from(this).inflate(R.layout.adapter_seller_whitelabel_store, storeList, false)
        row.findViewById<TextView>(R.id.seller_whitelabel_store_name).text = store.name
        row.findViewById<TextView>(R.id.seller_whitelabel_store_city).text = store.city
        row.setOnClickListener { selectStore(store) }
        storeList.addView(row)
    }

    private fun selectStore(store: StoreSwlModel) {
        showLoadingDialog()
        // The empty postal code asks for the store's own default one, as
        // SellerWhiteLabelRepository.selectStore takes it. On VALID the manager keeps the store
        // and this empty code for the request headers before this observer runs.
        SellerWhiteLabelManager.getInstance().setHeaderSalesChannel("", store,
                object : ServiceObserver<ResponseMessageSwlModel>(ResponseMessageSwlModel::class.java) {
                    override fun onSuccess(result: ResponseMessageSwlModel) {
                        dismissLoadingDialog()
                        if (result.codeDescription == ResponseMessageSwlModel.Companion.ResponsePostalCode.VALID) {
                            startActivity(Intent(this@SellerWhiteLabelActivity, HomeActivity::class.java)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                        } else {
                            // A null message fills the string's argument with empty text.
                            Toast.makeText(getContext(), getString(R.string.seller_whitelabel_error_set_postal_code, result.message ?: ""), Toast.LENGTH_LONG).show()
                        }
                    }

                    override fun onError(error: MibevelError) {
                        dismissLoadingDialog()
                        showError(error)
                    }
                })
    }
}
