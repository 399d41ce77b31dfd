/*
 * Masks the typed postal code and sends it, unmasked, to
 * SellerWhiteLabelRepository.getRangePostalCode. The whole answer goes as JSON under
 * SellerWhiteLabelActivity.RANGE_POSTAL_CODE to DetailPostalCodeActivity, and errors show through
 * the base activity.
 */
package br.com.mibevel.checkout.presentation.sellerWhiteLabel.choose.selleByPostalCode

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import br.com.mibevel.base.R
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.choose.sellerWhiteLabel.SellerWhiteLabelActivity
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.manager.SellerWhiteLabelRepository
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.model.RangePostalCodeSwlModel
import br.com.mibevel.checkout.presentation.sellerWhiteLabel.selected.DetailPostalCodeActivity
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.utils.ServiceObserver
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.helper.Mask
import com.google.gson.Gson

/**
 * The client types the postal code of the address; the backend tells which white-label stores
 * serve it and the result screen takes it from there.
 */
class SellerWhiteLabelByPostalCodeActivity : MibevelBaseActivity() {

    private val postalCode by lazy { findViewById<EditText>(R.id.seller_whitelabel_postal_code) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_seller_whitelabel_by_postal_code)

        // The mask shapes the input as five digits, a hyphen and three digits; search passes the
        // text through Mask.unmask before sending it.
        Mask.insert(postalCode, "#####-###")
        findViewById<View>(R.id.btn_seller_whitelabel_search).setOnClickListener { search() }
    }

    private fun search() {
        // No length check runs first: an empty or partial code is sent as it is. A success opens
        // the result screen and an error is shown.
        showLoadingDialog()
        SellerWhiteLabelRepository.getRangePostalCode(Mask.unmask(postalCode.text.toString()),
                object : ServiceObserver<RangePostalCodeSwlModel>(RangePostalCodeSwlModel::class.java) {
                    override fun onSuccess(result: RangePostalCodeSwlModel) {
                        dismissLoadingDialog()
                        // The detail screen receives the answer only through this extra,
                        // serialized with a new Gson.
                        startActivity(Intent(getContext(), DetailPostalCodeActivity::class.java)
                                .putExtra(SellerWhiteLabelActivity.RANGE_POSTAL_CODE, Gson().toJson(result)))
                    }

                    override fun onError(error: MibevelError) {
                        dismissLoadingDialog()
                        showError(error)
                    }
                })
    }
}
